/*
 * Translates raw key codes to game action numbers. With nativeKeys set, the device's getGameAction
 * decides alone and 999 stands for a code it rejects. Otherwise the first KEY_MAP pair whose first
 * value matches wins, and unmatched codes fall back to getGameAction, again giving 999 if it
 * throws.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMap {
    // key code to game action, checked before the device's own mapping
    public static final int[][] KEY_MAP = {
        {-1, 1}, {-4, 5}, {-2, 6}, {-3, 2}, {-6, 0}, {-7, 0}, {-5, 8}, {-10, 8},
        {49, 0}, {50, 1}, {51, 0}, {52, 2}, {53, 8}, {54, 5}, {55, 9}, {56, 6},
        {57, 10}, {48, 0}, {42, 11}, {35, 12}
    };
    public static boolean nativeKeys = false;

    public static int mapKeyCode(Canvas canvas, int keyCode) {
        if (nativeKeys) {
            try {
                return canvas.getGameAction(keyCode);
            } catch (Exception e) {
                System.out.println("invalid getGameAction key");
                return 999;
            }
        }
        for (int i = 0; i < KEY_MAP.length; i++) {
            if (KEY_MAP[i][0] == keyCode) {
                return KEY_MAP[i][1];
            }
        }

        int gameAction = 999;
        try {
            gameAction = canvas.getGameAction(keyCode);
        } catch (Exception e) {
        }
        return gameAction;
    }
}
