import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void introHandsOverToTheLanguageMenuOnTheFirstRun() {
        final JeopardyApplet app = Phone.start();
        assertTrue(Phone.top() instanceof IntroScreen);
        Phone.waitFor("the language menu", new Phone.Condition() {
            public boolean holds() {
                return Phone.top() == app.mainMenu && app.mainMenu.cursor == 7;
            }
        });
    }
}
