/*
 * Loads the game's art and text resources, builds the screens, and keeps per-player profile data
 * in the record store "P". It copies the question packs of the chosen language into numbered
 * record stores and picks categories for each game. It also handles multi-tap name entry on the
 * keypad. Startup runs initGame, then loadLanguageResources, then loadArtData (which ends in
 * loadDefaultPack), then loadData, then createScreens. Arrays indexed by player are read through
 * currentPlayer. saveRecord and loadData must write and read exactly the same byte layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public class JeopardyApplet extends GameMidlet
{
    /**
     * When true, turning sound back on while the info screen is on top does not restart the menu
     * music.
     */
    public static      boolean helpFromGame = false;
    /**
     * Both images are loaded by the constructor; a failed load prints the error and leaves the
     * field null.
     */
    public static      Image  image3  = null,
                              image8  = null;

    /**
     * firstRun is cleared by restartWithLanguage.
     */
    public static      boolean introRunning = true,
    firstRun = true;
    /**
     * A value of 1 selects the English text and question files; any other value selects the German
     * ones. It is set from the first int of record 1 in "P", or forced to 1 when that record
     * cannot be read.
     */
    public static      int    language                    = 2;
    /**
     * Set by initGame and by restartWithLanguage.
     */
    public static JeopardyApplet instance = null;
    public ResourceFile textResources    = null;
    public ResourceFile artResources    = null;
    public GlyphFont gameFont      = null,
                              defaultFont      = null;
    public JeopardyGameScreen gameScreen      = null;
    public ItemSelectScreen optionsScreen    = null;
    public QuestionScreen profileEditor  = null;
    public GameScreen2 gameInfoScreen      = null;
    public IntroScreen bootScreen = null;
    public GameMenu mainMenu  = null;
    /**
     * Read from the art stream, then always overwritten with 168 in loadArtData.
     */
    public int        avatarHeight     = 0;
    /**
     * Number of layout groups read from the art stream; this is the first dimension of every
     * per-group array below.
     */
    public byte groupCount            = 0;
    /**
     * Items per group. It stays null until loadArtData runs, and saveProgress checks it so that
     * saveRecord never walks unloaded layout arrays.
     */
    private byte[]    itemCounts;
    /**
     * Per-group, per-item geometry. loadArtData doubles each value after reading it.
     */
    private int[][]   itemWidths,
            itemOffsetsX,
            itemOffsetsY;
    /**
     * frameLimitsA bounds index A to 0..limit-1 and frameLimitsB bounds index B to 0..limit
     * inclusive. imageCounts and paletteCounts tell buildBoardImpl how far to move its image-id
     * cursors past each item.
     */
    private byte[][]  frameLimitsA,
            imageCounts,
            frameLimitsB,
            paletteCounts;
    /**
     * Number of frame-data subgroups per group. A group with zero subgroups gets no item images in
     * buildBoardImpl.
     */
    private byte[]    subgroupCounts;
    private byte[][]  subItemSizes;
    /**
     * Indexed as [group][subgroup][item][byte]. Each innermost array is
     * subItemSizes[group][subgroup] bytes long.
     */
    private byte[][][][]
                      frameData;
    /**
     * Each trigger is a list of (group, item, flag) steps that advanceTrigger applies together. A
     * flag of 1 selects index B.
     */
    public byte triggerCount          = 0;
    private byte[]    triggerSizes;
    private byte[][]  triggerGroups,
            triggerItems,
            triggerFlags;
    /**
     * Starting indices copied into every player created by addPlayer.
     */
    private byte[][]  defaultIndexA,
            defaultIndexB;
    /**
     * The player count read from the art stream, kept fixed. readPlayerBytes skips this many name
     * segments to reach the opponent names.
     */
    private byte      presetProfileCount       = 0;
    /**
     * Starts as the art stream's count, may be replaced by the saved record, and grows by one with
     * each addPlayer call.
     */
    public byte playerCount           = 0;
    /**
     * Chosen A and B indices per [player][group][item]. They are kept in range by stepIndex and
     * reset by loadData when out of range.
     */
    private byte[][][]
                      currentIndexA,
            currentIndexB;
    /**
     * Opponent appearance indices, accuracy, speed and seven level bytes, all read from the art
     * stream and passed to Contestant by buildBoardImpl.
     */
    public byte opponentCount            = 0;
    private byte[][][]
                      opponentIndexA,
            opponentIndexB;
    private byte[]    opponentAccuracies,
            opponentSpeeds;
    private byte[][]  opponentLevels;
    /**
     * Index into every per-player array; the getters and setters below read and write only this
     * player's slot.
     */
    public byte currentPlayer         = 0;
    /**
     * A value of -1 means the player's name has not been loaded yet. applyInput and saveRecord
     * then fill it from the art text first.
     */
    private int[]     lengths;
    public byte[][]   playerNames;
    public byte[]     lastRatings;
    public byte[]     bestRatings;
    /**
     * A null entry means the player has no resumable game; saveRecord writes a 0 marker byte for
     * it.
     */
    public GameSnapshot[]
                    savedGames;
    /**
     * Last pack index played per player, or -1 for none. loadCategories resets an out-of-range
     * value to the first pack.
     */
    public int[]      lastPacks;
    /**
     * These five pack settings start from loadDefaultPack and are replaced by the saved record
     * when loadData finds a valid one.
     */
    public short      packId             = 0;
    public short      tickInterval               = 0;
    public int        firstQuestion              = 0;
    public int        packCount                = 0;
    public byte gameMode              = 0;
    /**
     * keyIds and keyValues are parallel arrays; setKeyValue caps them at 20 pairs.
     */
    public short[]    keyIds;
    public short[]    keyValues;
    public short[]    extraIds;
    /**
     * Record-store names holding each question pack, indexed by pack number. loadData rebuilds
     * them as "1", "2", and so on.
     */
    public String[]   recordNames;
    /**
     * Re-entry guard for buildBoard.
     */
    public boolean    building             = false;

    /**
     * Loads two images. Each failure is only printed, and both ImageUtil flags are set even when a
     * load failed.
     */
    public JeopardyApplet()
    {
        try
        {
            image3 = ImageUtil.load("/3.png");
        }
        catch (Exception e)
        {
            System.out.println("Error "+e);
        }

        try
        {
            image8 = ImageUtil.load("/8.png");
        }
        catch (Exception e)
        {
            System.out.println("Error "+e);
        }

        ImageUtil.initialized = true;
        ImageUtil.ready = true;
    }

    /**
     * Returns false only when the art resource cannot be opened. The language is read before that
     * check, so it is set either way.
     */
    public final boolean initGame()
    {
        instance = this;
        this.artResources = this.openResource("jeopardy_art.rsp", false);

        try
        {
            // The language is the first int of record 1. A missing store or record throws, which
            // selects English and sets askLanguage.
            RecordStore store = RecordStore.openRecordStore("P", false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            language = in.readInt();
            in.close();
        }
        catch (Exception e)
        {
            language = 1;
            GameMidlet.askLanguage = true;
        }

        if (this.artResources == null)
        {
            return false;
        }
        else
        {
            // Screens reach images through this shared bank, so it must be set before any screen
            // is created.
            ScreenBase.imageBank = this.artResources;
            int[] frameIds = new int[] {0, 1, 2};
            // Boot screen over the three frame ids, matching the count of 3 passed with them.
            this.bootScreen = new IntroScreen((byte)3, frameIds, 0);
            this.bootScreen.allocate();
            // This must run before createScreens, because the screens are built after the text
            // bank, fonts and profile data are in place.
            this.loadLanguageResources();
            this.createScreens();
            this.canvas.openMenu(this.bootScreen);
            return true;
        }
    }

    /**
     * Saves first, then stops sound. An exception from stopAll skips clearing the sound field and
     * is swallowed.
     */
    public final void onDestroy()
    {
        try
        {
            this.saveProgress();
            if (this.sound != null)
            {
                this.sound.stopAll();
                this.sound = null;
            }
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Replays the top screen's sound and redraws at once. The menu music (sound 6) is restarted
     * only on the main menu and only while Navigator.locked is false.
     */
    public final void onResume()
    {
        if (this.canvas.peekMenu() != null)
        {
            this.canvas.peekMenu().playSound();
            if (this.canvas.peekMenu() == this.mainMenu && !Navigator.locked)
            {
                Navigator.locked = false;
                this.sound.playSoundIfIdle(6);
            }

            this.canvas.repaint();
            this.canvas.serviceRepaints();
        }
    }

    /**
     * The two stop steps are guarded separately, so a failure to stop sound still lets the top
     * screen stop ticking.
     */
    public final void onPause()
    {
        if (this.sound != null)
        {
            try
            {
                this.sound.stopAll();
            }
            catch (Exception e)
            {
                ;
            }
        }

        if (this.canvas.peekMenu() != null)
        {
            try
            {
                this.canvas.peekMenu().stopTicking();
            }
            catch (Exception e)
            {
                System.out.println("Exception in Halt Window");
            }
        }
    }

    /**
     * Takes a snapshot only when the game screen is on top and not pending. The full record is
     * then written only once loadArtData has filled itemCounts, because saveRecord walks those
     * arrays.
     */
    public final void saveProgress()
    {
        try
        {
            // Each snapshot replaces the current player's slot with a new GameSnapshot filled from
            // the live game screen.
            if (this.canvas.peekMenu() == this.gameScreen && this.gameScreen != null && !this.gameScreen.isPending())
            {
                this.createSavedGame();
                this.getSavedGame().loadFrom(this.gameScreen);
            }

            if (this.itemCounts != null)
            {
                this.saveRecord();
            }
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * A non-pending game is snapshotted unless its state is 16, in which case the current player's
     * slot is cleared instead. A pending game leaves the slot untouched.
     */
    public final void quitToMenu()
    {
        if (!this.gameScreen.isPending())
        {
            if (this.gameScreen.state != 16)
            {
                this.createSavedGame();
                this.getSavedGame().loadFrom(this.gameScreen);
            }
            else
            {
                this.clearSavedGame();
            }
        }

        this.openMainMenu(0);
    }

    /**
     * The requested submenu is stored before the menu opens; an exception while opening is
     * swallowed.
     */
    public final void openMainMenu(int menu)
    {
        this.mainMenu.pending = menu;

        try
        {
            this.canvas.openMenu(this.mainMenu);
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * Turns a menu choice into newGame arguments. Choice 0 gives mode 0 with skill 1; choice 1
     * gives mode 1 with skill 1; choices 2 and 3 give mode 1 with skill 2 or 3; choice 4 gives
     * mode 1 with skill 1 and restored true. Any other choice falls through to mode 1 with skill
     * 1.
     */
    public final void startGame(byte choice)
    {
        byte playerMode = 0;
        if (choice != 0)
        {
            playerMode = 1;
        }

        byte skill = 1;
        switch (choice)
        {
            case 2:
                skill = 2;
                break;
            case 3:
                skill = 3;
        }

        boolean restored = false;
        if (choice == 4)
        {
            restored = true;
        }

        this.gameScreen.newGame(this, playerMode, skill, restored);
        // In a non-random, fresh game, a player whose last pack has reached the final one sees the
        // info screen in state 4 instead of the board. For example, with firstQuestion 5 and
        // packCount 5, lastIndex is 10 and the check fires once lastPack is 9 or more.
        int lastIndex = this.firstQuestion + this.packCount;
        if (this.gameMode != 1 && !restored && this.getLastPack() >= lastIndex - 1)
        {
            System.out.println("GameInfo in game");
            this.gameInfoScreen.state = 4;
            this.canvas.openMenu(this.gameInfoScreen);
        }
        else
        {
            this.canvas.openMenu(this.gameScreen);
        }
    }

    /**
     * Dispatches menu actions by number; unknown numbers do nothing.
     */
    public final void runAction(byte action)
    {
        switch (action)
        {
            case 0:
                // The loading flag is set and a repaint is forced before the options screen is
                // shown, then the flag is cleared.
                Navigator.loading = true;
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                this.canvas.showMenu(this.optionsScreen);
                Navigator.loading = false;
                return;
            case 1:
                // The target menu slot takes the current menu's parent entry before it is shown,
                // so the target shares that parent.
                this.mainMenu.parentMenu[0] = this.mainMenu.parentMenu[this.mainMenu.currentMenu];
                this.mainMenu.showOption(0);
                this.mainMenu.playSound();
                break;
            case 2:
                this.exitApp();
                return;
            case 6:
                this.mainMenu.parentMenu[6] = this.mainMenu.parentMenu[this.mainMenu.currentMenu];
                this.mainMenu.showOption(6);
                return;
            case 7:
                this.mainMenu.parentMenu[7] = this.mainMenu.parentMenu[this.mainMenu.currentMenu];
                this.mainMenu.showOption(7);
                this.mainMenu.playSound();
                return;
            // Actions 30 and 31 restart with language 1 or 2. Any failure during the restart is
            // swallowed.
            case 30:

                try
                {
                    this.restartWithLanguage(1);
                }
                catch (Exception e)
                {
                    ;
                }

                return;
            case 31:

                try
                {
                    this.restartWithLanguage(2);
                }
                catch (Exception e)
                {
                    ;
                }

                return;
            default:
        }
    }

    /**
     * Pages 0 to 4 map to the text and title ids 28/29, 26/27, 24/25, 22/23 and 20/21; only page 4
     * is centred. Any other page keeps the previously set ids but still switches to state 6 and
     * shows the screen.
     */
    public final void showHelpPage(int page)
    {
        this.gameInfoScreen.state = 6;
        switch (page)
        {
            case 0:
                this.gameInfoScreen.setCentred(false);
                this.gameInfoScreen.setTextId(28);
                this.gameInfoScreen.setTitleTextId(29);
                break;
            case 1:
                this.gameInfoScreen.setCentred(false);
                this.gameInfoScreen.setTextId(26);
                this.gameInfoScreen.setTitleTextId(27);
                break;
            case 2:
                this.gameInfoScreen.setCentred(false);
                this.gameInfoScreen.setTextId(24);
                this.gameInfoScreen.setTitleTextId(25);
                break;
            case 3:
                this.gameInfoScreen.setCentred(false);
                this.gameInfoScreen.setTextId(22);
                this.gameInfoScreen.setTitleTextId(23);
                break;
            case 4:
                this.gameInfoScreen.setCentred(true);
                this.gameInfoScreen.setTextId(20);
                this.gameInfoScreen.setTitleTextId(21);
        }

        this.canvas.showMenu(this.gameInfoScreen);
    }

    /**
     * The order matters. The text bank and sound manager come first, because loadData writes
     * sound.soundEnabled. loadArtData must come before loadData, because loadData sizes and
     * validates player indices with groupCount, itemCounts and the frame limits.
     */
    public final void loadLanguageResources()
    {
        if (language == 1)
        {
            this.textResources = new ResourceFile("/lang_eng.txt");
        }
        else
        {
            this.textResources = new ResourceFile("/lang_ger.txt");
        }

        this.textResources.load(this);
        ScreenBase.dataBank = this.textResources;
        // The sound manager is created only once, so it survives a language restart.
        if (this.sound == null)
        {
            this.sound = new SoundManager(this);
        }

        this.loadArtData();
        this.loadData();
        // Both fonts are built from pairs of art resource ids, and the three images go to the
        // canvas.
        this.gameFont = this.createFont(this.artResources, 24, 23);
        this.defaultFont = this.createFont(this.artResources, 26, 25);
        this.canvas.defaultFont = this.defaultFont;
        Image[] images = new Image[3];
        images[0] = this.artResources.loadImageById(16);
        images[1] = this.artResources.loadImageById(17);
        images[2] = this.artResources.loadImageById(18);
        this.canvas.images = images;
    }

    /**
     * Creates and initialises each screen. restartWithLanguage calls this again, which replaces
     * every screen.
     */
    public final void createScreens()
    {
        this.mainMenu = new GameMenu();
        this.mainMenu.onShow();
        this.gameInfoScreen = new GameScreen2();
        this.gameInfoScreen.onEnter();
        this.gameScreen = new JeopardyGameScreen();
        this.gameScreen.initBoard();
        this.optionsScreen = new ItemSelectScreen();
        this.optionsScreen.init();
        this.profileEditor = new QuestionScreen();
        this.profileEditor.onShow();
    }

    /**
     * Loads seven categories into the game screen: six normal ones in slots 0 to 5 and a final one
     * in slot 6. Each normal category spans 16 records of a pack, so slot s starts at record 1 +
     * s*16 and the final category starts at record 97. The method always returns true.
     */
    public final boolean loadCategories()
    {
        ResourceFile resources;
        if (this.gameMode == 1)
        {
            // six distinct random (pack, slot) pairs, then a random pack for the last category
            int[] packs = new int[this.packCount * 3 * 2];
            // The pool holds every (pack, slot) pair, packCount*6 entries in all. For example,
            // packCount 5 gives 30 pairs.
            int[] slots = new int[this.packCount * 3 * 2];
            int remaining = this.packCount * 3 * 2;

            for (int pack = 0; pack < this.packCount; ++pack)
            {
                for (int slot = 0; slot < 6; ++slot)
                {
                    packs[pack * 3 * 2+slot] = pack;
                    slots[pack * 3 * 2+slot] = slot;
                }
            }

            // This is a partial shuffle. A drawn entry is replaced by the last live entry and the
            // pool shrinks, so no pair is drawn twice. For example, drawing 7 of 30 picks pack 1,
            // slot 1, which starts at record 17; entry 29 then moves into position 7. nextRandom
            // must return a value below its argument.
            for (byte category = 0; category < 6; ++category)
            {
                int pick = this.nextRandom(remaining);
                int pack = packs[pick];
                int slot = slots[pick];
                packs[pick] = packs[remaining - 1];
                slots[pick] = slots[remaining - 1];
                --remaining;
                resources = this.openResource(this.recordNames[pack], true);
                int first = 1 + slot * 16;
                int question = pack + this.firstQuestion;
                QuestionSet target = this.gameScreen.getCategory(category);
                target.load(this, resources, first, question, false);
            }

            // The final category comes from a separately drawn pack and may repeat a pack already
            // used above.
            int finalPack = this.nextRandom(this.packCount);
            resources = this.openResource(this.recordNames[finalPack], true);
            int finalQuestion = finalPack + this.firstQuestion;
            QuestionSet finalCategory = this.gameScreen.getCategory(6);
            finalCategory.load(this, resources, 97, finalQuestion, true);
        }
        else
        {
            // Sequential mode plays the pack after the player's last one.
            int first = 1;
            int question = this.getLastPack() + 1;
            int pack = question - this.firstQuestion;
            // Out-of-range packs wrap to the first pack. For example, with firstQuestion 5 and
            // lastPack -1, question is 0 and pack is -5. That resets pack to 0, lastPack to 4 and
            // question to 5.
            if (pack < 0 || pack >= this.packCount)
            {
                pack = 0;
                this.setLastPack(this.firstQuestion - 1);
                question = this.firstQuestion;
            }

            resources = this.openResource(this.recordNames[pack], true);

            for (byte category = 0; category < 6; ++category)
            {
                QuestionSet target = this.gameScreen.getCategory(category);
                target.load(this, resources, first, question, false);
                // The six categories start at records 1, 17, 33, 49, 65 and 81, which leaves first
                // at 97 for the final category.
                first += 15 + 1;
            }

            QuestionSet finalCategory = this.gameScreen.getCategory(6);
            finalCategory.load(this, resources, first, question, true);
        }

        return true;
    }

    /**
     * Turning sound off stops everything. Turning it on restarts sound 6 only on the main menu,
     * options or profile screens, or on the info screen when it was not opened from a game. The &&
     * binds only to the info-screen test.
     */
    public final void toggleSound()
    {
        if (this.sound != null)
        {
            if (this.sound.soundEnabled)
            {
                this.sound.soundEnabled = false;
                this.sound.stopAll();
            }
            else
            {
                this.sound.soundEnabled = true;
                System.out.println("toggle wnd = "+this.canvas.peekMenu().getClass().getName()+"  isingame = "+helpFromGame);
                if (this.canvas.peekMenu() == this.mainMenu || this.canvas.peekMenu() == this.optionsScreen || this.canvas.peekMenu() == this.gameInfoScreen && !helpFromGame || this.canvas.peekMenu() == this.profileEditor)
                {
                    this.sound.playSoundIfIdle(6);
                }
            }
        }
    }

    /**
     * Paints the whole screen as a style-0 panel.
     */
    public final void drawBackground()
    {
        int[] rect = new int[]{0, 0, Layout.width, Layout.height};
        this.drawPanel(rect, 0);
    }

    /**
     * Fills the outer rectangle, then an inner one inset by 3% of the width on all four sides. For
     * example, a 240-wide rectangle gets a border of 240*3/100 = 7, leaving an inner width of 226.
     * Style 1 uses one inner colour and every other style uses another.
     */
    public final void drawPanel(int[] rect, int style)
    {
        this.canvas.fillRect(rect, 1056916);
        int border = rect[2] * 3 / 100;
        int[] inner = new int[4];
        inner[0] = rect[0] + border;
        inner[1] = rect[1] + border;
        inner[2] = rect[2] - border * 2;
        inner[3] = rect[3] - border * 2;
        if (style == 1)
        {
            this.canvas.fillRect(inner, 1852081);
        }
        else
        {
            this.canvas.fillRect(inner, 2176222);
        }

    }

    public final void clearSavedGame()
    {
        this.savedGames[this.currentPlayer] = null;
    }

    public final void createSavedGame()
    {
        this.savedGames[this.currentPlayer] = new GameSnapshot();
    }

    /**
     * An index outside the array is caught and returns null, as does an empty slot.
     */
    public final GameSnapshot getSavedGame()
    {
        try
        {
            return this.savedGames[this.currentPlayer];
        }
        catch (Exception e)
        {
            ;
        }

        return null;
    }

    /**
     * These accessors read or write only the current player's slot. Unlike getSavedGame, they
     * throw when currentPlayer is out of range.
     */
    public final byte getBestRating()
    {
        return this.bestRatings[this.currentPlayer];
    }

    public final void setBestRating(byte status)
    {
        this.bestRatings[this.currentPlayer] = status;
    }

    public final byte getLastRating()
    {
        return this.lastRatings[this.currentPlayer];
    }

    public final void setLastRating(byte flags)
    {
        this.lastRatings[this.currentPlayer] = flags;
    }

    public final int getItemOffsetY(byte group, int item)
    {
        return this.itemOffsetsY[group][item];
    }

    public final int getLastPack()
    {
        return this.lastPacks[this.currentPlayer];
    }

    /**
     * Stores the last pack index played, which loadCategories and startGame read back through
     * getLastPack.
     */
    public final void setLastPack(int score)
    {
        this.lastPacks[this.currentPlayer] = score;
    }

    /**
     * Reads art stream 27 in a fixed order. The order is: two header bytes, the group count, then
     * for each group its items at seven bytes each, followed by its subgroups and frame data.
     * After the groups come the triggers, the default indices, the preset players' indices, and
     * the opponents, each with seven level bytes. Any change to that stream needs the same change
     * in these reads.
     */
    public final void loadArtData()
    {
        ResourceReader in = this.artResources.openStream(27);
        this.avatarHeight = in.readByte();
        // The second header byte is read only to keep the stream aligned.
        in.readByte();
        this.groupCount = in.readByte();
        this.avatarHeight = 168;
        this.itemCounts = new byte[this.groupCount];
        this.itemWidths = new int[this.groupCount][];
        this.itemOffsetsX = new int[this.groupCount][];
        this.itemOffsetsY = new int[this.groupCount][];
        this.frameLimitsA = new byte[this.groupCount][];
        this.imageCounts = new byte[this.groupCount][];
        this.frameLimitsB = new byte[this.groupCount][];
        this.paletteCounts = new byte[this.groupCount][];
        this.subgroupCounts = new byte[this.groupCount];
        this.subItemSizes = new byte[this.groupCount][];
        this.frameData = new byte[this.groupCount][][][];

        byte i;
        byte j;
        byte k;
        byte m;
        // Per item, the seven bytes are read in order as limit A, image count, limit B, palette
        // count, width, X offset and Y offset.
        for (i = 0; i < this.groupCount; ++i)
        {
            this.itemCounts[i] = in.readByte();
            this.itemWidths[i] = new int[this.itemCounts[i]];
            this.itemOffsetsX[i] = new int[this.itemCounts[i]];
            this.itemOffsetsY[i] = new int[this.itemCounts[i]];
            this.frameLimitsA[i] = new byte[this.itemCounts[i]];
            this.imageCounts[i] = new byte[this.itemCounts[i]];
            this.frameLimitsB[i] = new byte[this.itemCounts[i]];
            this.paletteCounts[i] = new byte[this.itemCounts[i]];

            for (j = 0; j < this.itemCounts[i]; ++j)
            {
                this.frameLimitsA[i][j] = in.readByte();
                this.imageCounts[i][j] = in.readByte();
                this.frameLimitsB[i][j] = in.readByte();
                this.paletteCounts[i][j] = in.readByte();
                this.itemWidths[i][j] = in.readByte();
                this.itemOffsetsX[i][j] = in.readByte();
                this.itemOffsetsY[i][j] = in.readByte();
            }

            this.subgroupCounts[i] = in.readByte();
            this.subItemSizes[i] = new byte[this.subgroupCounts[i]];
            this.frameData[i] = new byte[this.subgroupCounts[i]][][];

            // Each subgroup has its own byte length, and one frame array of that length is stored
            // per item.
            for (j = 0; j < this.subgroupCounts[i]; ++j)
            {
                this.subItemSizes[i][j] = in.readByte();
                this.frameData[i][j] = new byte[this.itemCounts[i]][];

                for (k = 0; k < this.itemCounts[i]; ++k)
                {
                    this.frameData[i][j][k] = new byte[this.subItemSizes[i][j]];

                    for (m = 0; m < this.subItemSizes[i][j]; ++m)
                    {
                        this.frameData[i][j][k][m] = in.readByte();
                    }
                }
            }
        }

        this.triggerCount = in.readByte();
        this.triggerSizes = new byte[this.triggerCount];
        this.triggerGroups = new byte[this.triggerCount][];
        this.triggerItems = new byte[this.triggerCount][];
        this.triggerFlags = new byte[this.triggerCount][];

        for (i = 0; i < this.triggerCount; ++i)
        {
            this.triggerSizes[i] = in.readByte();
            this.triggerGroups[i] = new byte[this.triggerSizes[i]];
            this.triggerItems[i] = new byte[this.triggerSizes[i]];
            this.triggerFlags[i] = new byte[this.triggerSizes[i]];

            for (j = 0; j < this.triggerSizes[i]; ++j)
            {
                this.triggerGroups[i][j] = in.readByte();
                this.triggerItems[i][j] = in.readByte();
                this.triggerFlags[i][j] = in.readByte();
            }
        }

        this.defaultIndexA = new byte[this.groupCount][];
        this.defaultIndexB = new byte[this.groupCount][];

        for (i = 0; i < this.groupCount; ++i)
        {
            this.defaultIndexA[i] = new byte[this.itemCounts[i]];
            this.defaultIndexB[i] = new byte[this.itemCounts[i]];

            for (j = 0; j < this.itemCounts[i]; ++j)
            {
                this.defaultIndexA[i][j] = in.readByte();
                this.defaultIndexB[i][j] = in.readByte();
            }
        }

        // Preset players come from the art stream here. loadData replaces them if a valid saved
        // record exists.
        this.playerCount = in.readByte();
        this.currentIndexA = new byte[this.playerCount][][];
        this.currentIndexB = new byte[this.playerCount][][];

        for (i = 0; i < this.playerCount; ++i)
        {
            this.currentIndexA[i] = new byte[this.groupCount][];
            this.currentIndexB[i] = new byte[this.groupCount][];

            for (j = 0; j < this.groupCount; ++j)
            {
                this.currentIndexA[i][j] = new byte[this.itemCounts[j]];
                this.currentIndexB[i][j] = new byte[this.itemCounts[j]];

                for (k = 0; k < this.itemCounts[j]; ++k)
                {
                    this.currentIndexA[i][j][k] = in.readByte();
                    this.currentIndexB[i][j][k] = in.readByte();
                }
            }
        }

        // Fixed here, before any addPlayer or loadData call can change playerCount.
        this.presetProfileCount = this.playerCount;
        this.opponentCount = in.readByte();
        this.opponentIndexA = new byte[this.opponentCount][][];
        this.opponentIndexB = new byte[this.opponentCount][][];
        this.opponentAccuracies = new byte[this.opponentCount];
        this.opponentSpeeds = new byte[this.opponentCount];
        this.opponentLevels = new byte[this.opponentCount][];

        for (i = 0; i < this.opponentCount; ++i)
        {
            this.opponentIndexA[i] = new byte[this.groupCount][];
            this.opponentIndexB[i] = new byte[this.groupCount][];

            for (j = 0; j < this.groupCount; ++j)
            {
                this.opponentIndexA[i][j] = new byte[this.itemCounts[j]];
                this.opponentIndexB[i][j] = new byte[this.itemCounts[j]];

                for (k = 0; k < this.itemCounts[j]; ++k)
                {
                    this.opponentIndexA[i][j][k] = in.readByte();
                    this.opponentIndexB[i][j][k] = in.readByte();
                }
            }

            this.opponentAccuracies[i] = in.readByte();
            this.opponentSpeeds[i] = in.readByte();
            this.opponentLevels[i] = new byte[7];

            for (j = 0; j < 7; ++j)
            {
                this.opponentLevels[i][j] = in.readByte();
            }
        }

        // Both ratios double the value exactly, because 98/49 and 168/84 are both 2 and the
        // product is taken first. For example, 13*98/49 = 26.
        for (i = 0; i < this.groupCount; ++i)
        {
            for (j = 0; j < this.itemCounts[i]; ++j)
            {
                this.itemWidths[i][j] = this.itemWidths[i][j] * 98 / 49;
                this.itemOffsetsX[i][j] = this.itemOffsetsX[i][j] * 98 / 49;
                this.itemOffsetsY[i][j] = this.itemOffsetsY[i][j] * 168 / 84;
            }
        }

        // Pack settings get their defaults last, so loadData can override them from the saved
        // record.
        this.loadDefaultPack();
    }

    /**
     * Returns null if a build is already running, so callers must handle null.
     */
    public final Board buildBoard(int mode, int index, int option, TileGrid grid, int x, int y)
    {
        if (this.building)
        {
            return null;
        }
        else
        {
            this.building = true;
            Board board = this.buildBoardImpl(mode, index, option, grid, x, y);
            this.building = false;
            return board;
        }
    }

    /**
     * Loads one image per item for the current player (mode 0) or an opponent (otherwise). Two
     * running id cursors start at 28 and 53. Each item's ids are the cursor plus its chosen index,
     * and the cursor then moves past that item's image or palette range.
     */
    private Board buildBoardImpl(int mode, int index, int option, TileGrid grid, int x, int y)
    {
        // Opponent names come from the segments after the preset profiles, as computed in
        // readPlayerBytes.
        byte[] name = this.readPlayerBytes(index, mode != 0, false);
        Image[][] images = new Image[this.groupCount][];
        int nextA = 28;
        int nextB = 53;
        byte[][][] indexA;
        byte[][][] indexB;
        if (mode != 0)
        {
            indexA = this.opponentIndexA;
            indexB = this.opponentIndexB;
        }
        else
        {
            indexA = this.currentIndexA;
            indexB = this.currentIndexB;
        }

        for (byte group = 0; group < this.groupCount; ++group)
        {
            images[group] = new Image[this.itemCounts[group]];

            for (byte item = 0; item < this.itemCounts[group]; ++item)
            {
                int idA = nextA + indexA[index][group][item];
                // Index B is 1-based here, and a value of 0 means no palette id: the plain image
                // is loaded.
                int idB = nextB + indexB[index][group][item] - 1;
                // Items with no subgroups or a zero frame limit get no image, but the cursors
                // below still advance past them.
                if (this.subgroupCounts[group] != 0 && this.frameLimitsA[group][item] != 0)
                {
                    if (indexB[index][group][item] > 0)
                    {
                        images[group][item] = this.artResources.loadImage(idA, idB, 45);
                    }
                    else
                    {
                        images[group][item] = this.artResources.loadImageById(idA);
                    }
                }

                // For example, with cursor 28, index 2 and imageCount 4, idA is 30 and the next
                // cursor is 32. nextB always ends up at the old nextB plus paletteCounts.
                nextA = idA + this.imageCounts[group][item] - indexA[index][group][item];
                nextB = idB + this.paletteCounts[group][item] - indexB[index][group][item] + 1;
            }
        }

        Contestant contestant = null;
        // Only opponents get a Contestant, built from their speed, accuracy and seven level bytes.
        if (mode != 0)
        {
            int[] slots = new int[7];

            for (byte i = 0; i < 7; ++i)
            {
                slots[i] = this.opponentLevels[index][i];
            }

            contestant = new Contestant(this.opponentSpeeds[index], this.opponentAccuracies[index], slots, mode, option, this);
        }

        return new Board(index, contestant, images, this.groupCount, this.itemCounts, this.itemWidths, this.itemOffsetsX, this.itemOffsetsY, this.subgroupCounts, this.subItemSizes, this.frameData, x, y, grid, name, this, this.artResources);
    }

    /**
     * Fills the per-player arrays with defaults first, which are empty names marked -1, no saved
     * games and lastPacks -1. Those defaults hold when the record is absent or unreadable. A
     * failure partway through the read keeps whatever was assigned before it. The method then
     * always rebuilds the pack record stores for the current language.
     */
    public final void loadData()
    {
        this.savedGames = new GameSnapshot[this.playerCount];
        this.lengths = new int[this.playerCount];

        for (byte i = 0; i < this.playerCount; ++i)
        {
            this.lengths[i] = -1;
        }

        this.playerNames = new byte[this.playerCount][];
        this.bestRatings = new byte[this.playerCount];
        this.lastRatings = new byte[this.playerCount];
        this.lastPacks = new int[this.playerCount];

        for (byte i = 0; i < this.playerCount; ++i)
        {
            this.lastPacks[i] = -1;
        }

        RecordStore store = null;
        DataInputStream in = null;

        try
        {
            store = RecordStore.openRecordStore("P", false);
            byte[] data = store.getRecord(1);
            in = new DataInputStream(new ByteArrayInputStream(data));
            // During a language restart Navigator.loading is set, so the stored language is read
            // and discarded and the new choice is kept.
            if (!Navigator.loading)
            {
                language = in.readInt();
            }
            else
            {
                in.readInt();
            }

            short magic = in.readShort();
            short version = in.readShort();
            // Everything after the first int is used only when the header is 106 followed by 2.
            // Otherwise the defaults from loadArtData and loadDefaultPack stay.
            if (magic == 106 && version == 2)
            {
                byte soundFlag = in.readByte();
                this.sound.soundEnabled = soundFlag != 0;
                this.currentPlayer = in.readByte();
                // The saved player count replaces the art count, and every per-player array is
                // rebuilt to that size.
                this.playerCount = in.readByte();
                this.savedGames = new GameSnapshot[this.playerCount];

                for (byte i = 0; i < this.playerCount; ++i)
                {
                    if (in.readByte() == 1)
                    {
                        this.savedGames[i] = new GameSnapshot();
                        this.savedGames[i].readFrom(in);
                    }
                }

                this.lengths = new int[this.playerCount];
                this.playerNames = new byte[this.playerCount][];
                this.bestRatings = new byte[this.playerCount];
                this.lastRatings = new byte[this.playerCount];
                this.lastPacks = new int[this.playerCount];

                for (byte i = 0; i < this.playerCount; ++i)
                {
                    this.lastPacks[i] = -1;
                }

                this.currentIndexA = new byte[this.playerCount][][];
                this.currentIndexB = new byte[this.playerCount][][];

                for (byte player = 0; player < this.playerCount; ++player)
                {
                    this.currentIndexA[player] = new byte[this.groupCount][];
                    this.currentIndexB[player] = new byte[this.groupCount][];

                    for (byte group = 0; group < this.groupCount; ++group)
                    {
                        this.currentIndexA[player][group] = new byte[this.itemCounts[group]];
                        this.currentIndexB[player][group] = new byte[this.itemCounts[group]];

                        for (byte item = 0; item < this.itemCounts[group]; ++item)
                        {
                            this.currentIndexA[player][group][item] = in.readByte();
                            this.currentIndexB[player][group][item] = in.readByte();
                            // Stored indices outside their ranges reset to 0. Index A must be
                            // below limit A, while index B may equal limit B, which matches
                            // stepIndex.
                            if (this.currentIndexA[player][group][item] >= this.frameLimitsA[group][item])
                            {
                                this.currentIndexA[player][group][item] = 0;
                            }

                            if (this.currentIndexB[player][group][item] > this.frameLimitsB[group][item])
                            {
                                this.currentIndexB[player][group][item] = 0;
                            }
                        }
                    }

                    // Each name is stored as a length byte followed by that many bytes.
                    this.lengths[player] = in.readByte();
                    byte[] name = new byte[this.lengths[player]];
                    in.read(name, 0, this.lengths[player]);
                    this.playerNames[player] = name;
                    this.bestRatings[player] = in.readByte();
                    this.lastRatings[player] = in.readByte();
                    this.lastPacks[player] = in.readInt();
                }

                this.packId = in.readShort();
                this.tickInterval = in.readShort();
                this.firstQuestion = in.readShort();
                this.packCount = in.readShort();
                this.gameMode = in.readByte();
                short count = in.readShort();
                this.keyIds = new short[count];
                this.keyValues = new short[count];

                for (byte i = 0; i < count; ++i)
                {
                    this.keyIds[i] = in.readShort();
                    this.keyValues[i] = in.readShort();
                }

                count = in.readShort();
                this.extraIds = new short[count];

                for (byte i = 0; i < count; ++i)
                {
                    this.extraIds[i] = in.readShort();
                }

                // The saved record names are read here, but the block below always replaces them.
                byte nameCount = in.readByte();
                this.recordNames = new String[nameCount];

                for (byte i = 0; i < nameCount; ++i)
                {
                    byte length = in.readByte();
                    byte[] bytes = new byte[length];
                    in.read(bytes, 0, length);
                    this.recordNames[i] = new String(bytes);
                }
            }
        }
        catch (Exception e)
        {
            ;
        }

        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            ;
        }

        // Deletes every record store except "P", then copies each pack from the language's
        // question file into stores named "1", "2", and so on. Each pack in the file is an int
        // length followed by that many bytes.
        try
        {
            String[] storeNames;
            if ((storeNames = RecordStore.listRecordStores()) != null)
            {
                for (int i = 0; i < storeNames.length; ++i)
                {
                    // "P" holds the profiles and the saved game until the next save
                    if (!storeNames[i].equals("P"))
                    {
                        RecordStore.deleteRecordStore(storeNames[i]);
                    }
                }
            }

            // Sized by packCount, so the names always run from "1" to packCount.
            this.recordNames = new String[this.packCount];

            InputStream resource;
            if (language == 1)
            {
                resource = this.getClass().getResourceAsStream("jeop_eng.rsp");
            }
            else
            {
                resource = this.getClass().getResourceAsStream("jeop_ger.rsp");
            }

            DataInputStream packs = new DataInputStream(resource);

            // each pack is copied into its own record store, named "1", "2", ...
            for (byte i = 0; i < this.packCount; ++i)
            {
                byte[] pack = new byte[packs.readInt()];
                packs.readFully(pack);
                String storeName;
                RecordStore packStore = RecordStore.openRecordStore(storeName = (new StringBuffer()).append("").append(i + 1).toString(), true);
                this.recordNames[i] = storeName;
                try
                {
                    // A new store gets the pack through addRecord, which gives it record id 1
                    // under MIDP rules. An existing store has record 1 overwritten, so the pack is
                    // always record 1.
                    if (packStore.getNumRecords() < 1)
                    {
                        packStore.addRecord(pack, 0, pack.length);
                    }
                    else
                    {
                        packStore.setRecord(1, pack, 0, pack.length);
                    }
                }
                finally
                {
                    packStore.closeRecordStore();
                }
            }

            packs.close();
        }
        catch (Exception e)
        {
            return;
        }
    }

    /**
     * Writes the same layout that loadData reads: the language int, the 106/2 header, the sound
     * flag, current player, player count, a saved-game marker per player, per-player indices,
     * names, ratings and last pack, then the pack settings, key pairs, extra ids and record names.
     * If building the bytes fails, the method returns before the store is touched.
     */
    public final void saveRecord()
    {
        ByteArrayOutputStream bytes;
        try
        {
            bytes = new ByteArrayOutputStream(4096);
            DataOutputStream out = new DataOutputStream(bytes);
            byte soundFlag = 0;
            if (this.sound.soundEnabled)
            {
                soundFlag = 1;
            }

            out.writeInt(language);
            out.writeShort(106);
            out.writeShort(2);
            out.writeByte(soundFlag);
            out.writeByte(this.currentPlayer);
            out.writeByte(this.playerCount);
            byte i;
            byte item;
            for (i = 0; i < this.playerCount; ++i)
            {
                if (this.savedGames[i] != null)
                {
                    out.writeByte(1);
                    this.savedGames[i].writeTo(out);
                }
                else
                {
                    out.writeByte(0);
                }
            }

            for (i = 0; i < this.playerCount; ++i)
            {
                for (byte group = 0; group < this.groupCount; ++group)
                {
                    for (item = 0; item < this.itemCounts[group]; ++item)
                    {
                        out.writeByte(this.currentIndexA[i][group][item]);
                        out.writeByte(this.currentIndexB[i][group][item]);
                    }
                }

                // A name never loaded is taken from the art text first, so a length of -1 is never
                // written.
                if (this.lengths[i] == -1)
                {
                    this.playerNames[i] = this.readPlayerBytes(i, false, false);
                    this.lengths[i] = this.playerNames[i].length;
                }

                out.writeByte(this.lengths[i]);
                out.write(this.playerNames[i], 0, this.lengths[i]);
                out.writeByte(this.bestRatings[i]);
                out.writeByte(this.lastRatings[i]);
                out.writeInt(this.lastPacks[i]);
            }

            out.writeShort(this.packId);
            out.writeShort(this.tickInterval);
            out.writeShort(this.firstQuestion);
            out.writeShort(this.packCount);
            out.writeByte(this.gameMode);
            out.writeShort(this.keyIds.length);

            for (i = 0; i < this.keyIds.length; ++i)
            {
                out.writeShort(this.keyIds[i]);
                out.writeShort(this.keyValues[i]);
            }

            out.writeShort(this.extraIds.length);

            for (i = 0; i < this.extraIds.length; ++i)
            {
                out.writeShort(this.extraIds[i]);
            }

            // The name count and each name length are written as single bytes, matching loadData's
            // readByte calls.
            int count = this.recordNames.length;
            out.writeByte((byte)count);

            for (i = 0; i < count; ++i)
            {
                byte[] name;
                out.writeByte((byte)(name = this.recordNames[i].getBytes()).length);
                out.write(name, 0, name.length);
            }
        }
        catch (Exception e)
        {
            return;
        }

        RecordStore store = null;
        try
        {
            // The record is added when the store is empty and record 1 is replaced otherwise. A
            // write failure is printed, and the store is still closed below.
            if ((store = RecordStore.openRecordStore("P", true)).getNumRecords() < 1)
            {
                store.addRecord(bytes.toByteArray(), 0, bytes.toByteArray().length);
            }
            else
            {
                store.setRecord(1, bytes.toByteArray(), 0, bytes.toByteArray().length);
            }
        }
        catch (Exception e)
        {
            System.out.println("Cannot save record store");
        }

        try
        {
            if (store != null)
            {
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
            ;
        }
    }

    /**
     * Applies every step of one trigger to the given player. A trigger number at or beyond
     * triggerCount does nothing.
     */
    public final synchronized void advanceTrigger(int player, int trigger, boolean forward)
    {
        if (trigger >= this.triggerCount)
        {
            return;
        }
        else
        {
            for (byte i = 0; i < this.triggerSizes[trigger]; ++i)
            {
                boolean second = false;
                if (this.triggerFlags[trigger][i] == 1)
                {
                    second = true;
                }

                this.stepIndex(player, this.triggerGroups[trigger][i], this.triggerItems[trigger][i], second, forward);
            }

        }
    }

    // moves the first or second index of one item one step forward or back, wrapping around
    private void stepIndex(int player, int group, byte item, boolean second, boolean forward)
    {
        // Index A wraps within 0..limitA-1. For example, with limit 3, going forward from 2 gives
        // 0 and going back from 0 gives 2.
        if (!second)
        {
            if (forward)
            {
                if (this.currentIndexA[player][group][item] >= this.frameLimitsA[group][item] - 1)
                {
                    this.currentIndexA[player][group][item] = 0;
                }
                else
                {
                    ++this.currentIndexA[player][group][item];
                }
            }
            else if (this.currentIndexA[player][group][item] == 0)
            {
                this.currentIndexA[player][group][item] = (byte)(this.frameLimitsA[group][item] - 1);
            }
            else
            {
                --this.currentIndexA[player][group][item];
            }

        }
        else if (forward)
        {
            // Index B wraps within 0..limitB inclusive, because limit + 1 - 1 is the limit. For
            // example, with limit 3, going forward from 3 gives 0 and going back from 0 gives 3.
            if (this.currentIndexB[player][group][item] >= this.frameLimitsB[group][item] + 1 - 1)
            {
                this.currentIndexB[player][group][item] = 0;
            }
            else
            {
                ++this.currentIndexB[player][group][item];
            }
        }
        else if (this.currentIndexB[player][group][item] == 0)
        {
            this.currentIndexB[player][group][item] = (byte)(this.frameLimitsB[group][item] + 1 - 1);
        }
        else
        {
            --this.currentIndexB[player][group][item];
        }

    }

    /**
     * Multi-tap name entry with a maximum of 5 characters; the name is loaded from the art text
     * first if needed. Erasing drops the last byte. A new character is appended only when
     * newLetter is set, the name is empty, or the key differs from the last letter's key, and only
     * while the length is below 5. Otherwise the last character is cycled or replaced.
     */
    public final void applyInput(int player, byte key, boolean newLetter, boolean erase)
    {
        if (this.lengths[player] == -1)
        {
            this.playerNames[player] = this.readPlayerBytes(player, false, false);
            this.lengths[player] = this.playerNames[player].length;
        }

        byte code;
        byte last;
        if (erase)
        {
            this.playerNames[player] = TextPanel.dropLast(this.playerNames[player]);
            this.lengths[player] = this.playerNames[player].length;
        }
        else
        {
            if ((newLetter || this.playerNames[player].length == 0 || letterGroup(TextPanel.byteAt(this.playerNames[player], this.playerNames[player].length - 1)) != key) && this.playerNames[player].length + 1 <= 5)
            {
                if ((code = keyToCode(key)) != -1)
                {
                    if (this.playerNames[player].length > 0)
                    {
                        // After the first character, codes are moved up by 32 from the 33-58 range
                        // into the 65-90 range. letterGroup and nextLetter accept both ranges.
                        code = (byte)(code - 33 + 65);
                    }

                    this.playerNames[player] = TextPanel.appendByte(this.playerNames[player], code);
                    this.lengths[player] = this.playerNames[player].length;
                    return;
                }
            }
            else if (this.playerNames[player].length > 0)
            {
                // pressing the same key again cycles through the letters of that key
                last = TextPanel.byteAt(this.playerNames[player], this.playerNames[player].length - 1);
                // At the length limit, a different key, or newLetter, falls through to here and
                // replaces the last character with the key's first letter.
                if (letterGroup(last) == key)
                {
                    code = nextLetter(last);
                }
                else
                {
                    code = keyToCode(key);
                }

                if (code != -1)
                {
                    this.playerNames[player] = TextPanel.dropLast(this.playerNames[player]);
                    if (this.playerNames[player].length > 0)
                    {
                        code = (byte)(code - 33 + 65);
                    }

                    this.playerNames[player] = TextPanel.appendByte(this.playerNames[player], code);
                }
            }

        }
    }

    /**
     * Returns a copy of the loaded name unless base or fresh is set or the name is not yet loaded.
     * In those cases it returns a segment of art text 109: segment 0 when fresh, player +
     * presetProfileCount + 1 for base (opponent) names, otherwise player + 1. For example, with 3
     * presets, opponent 0 uses segment 4.
     */
    public final byte[] readPlayerBytes(int player, boolean base, boolean fresh)
    {
        return !fresh && !base && this.lengths[player] != -1 ? TextPanel.copyBytes(this.playerNames[player]) : TextPanel.getSegment(this.artResources.getBytes(109), fresh ? 0 : player + (base ? this.presetProfileCount + 1 : 1));
    }

    /**
     * Grows each per-player array by one, keeping the existing entries. The new last player gets
     * the default indices, the fresh name from segment 0, no saved game, ratings of 0, and
     * lastPacks -1. currentPlayer is not changed.
     */
    public final void addPlayer()
    {
        ++this.playerCount;
        byte[][][] oldA = this.currentIndexA;
        this.currentIndexA = new byte[this.playerCount][][];
        System.arraycopy(oldA, 0, this.currentIndexA, 0, this.playerCount - 1);
        this.currentIndexA[this.playerCount - 1] = new byte[this.groupCount][];

        byte i;
        byte j;
        for (i = 0; i < this.groupCount; ++i)
        {
            this.currentIndexA[this.playerCount - 1][i] = new byte[this.itemCounts[i]];

            for (j = 0; j < this.itemCounts[i]; ++j)
            {
                this.currentIndexA[this.playerCount - 1][i][j] = this.defaultIndexA[i][j];
            }
        }

        byte[][][] oldB = this.currentIndexB;
        this.currentIndexB = new byte[this.playerCount][][];
        System.arraycopy(oldB, 0, this.currentIndexB, 0, this.playerCount - 1);
        this.currentIndexB[this.playerCount - 1] = new byte[this.groupCount][];

        for (i = 0; i < this.groupCount; ++i)
        {
            this.currentIndexB[this.playerCount - 1][i] = new byte[this.itemCounts[i]];

            for (j = 0; j < this.itemCounts[i]; ++j)
            {
                this.currentIndexB[this.playerCount - 1][i][j] = this.defaultIndexB[i][j];
            }
        }

        int[] oldLengths = this.lengths;
        this.lengths = new int[this.playerCount];
        System.arraycopy(oldLengths, 0, this.lengths, 0, this.playerCount - 1);
        byte[][] oldNames = this.playerNames;
        this.playerNames = new byte[this.playerCount][];

        for (i = 0; i < this.playerCount - 1; ++i)
        {
            this.playerNames[i] = oldNames[i];
        }

        this.playerNames[this.playerCount - 1] = this.readPlayerBytes(0, false, true);
        // In language 2, a fresh name whose first three bytes match these values has its third
        // byte replaced.
        if (language == 2 && this.playerNames[this.playerCount - 1][0] == 46 && this.playerNames[this.playerCount - 1][1] == 69 && this.playerNames[this.playerCount - 1][2] == 87)
        {
            this.playerNames[this.playerCount - 1][2] = 85;
        }

        this.lengths[this.playerCount - 1] = this.playerNames[this.playerCount - 1].length;
        GameSnapshot[] oldPlayers = this.savedGames;
        this.savedGames = new GameSnapshot[this.playerCount];

        for (i = 0; i < this.playerCount - 1; ++i)
        {
            this.savedGames[i] = oldPlayers[i];
        }

        this.savedGames[this.playerCount - 1] = null;
        byte[] oldStatus = this.bestRatings;
        this.bestRatings = new byte[this.playerCount];
        System.arraycopy(oldStatus, 0, this.bestRatings, 0, this.playerCount - 1);
        this.bestRatings[this.playerCount - 1] = 0;
        byte[] oldFlags = this.lastRatings;
        this.lastRatings = new byte[this.playerCount];
        System.arraycopy(oldFlags, 0, this.lastRatings, 0, this.playerCount - 1);
        this.lastRatings[this.playerCount - 1] = 0;
        int[] oldScores = this.lastPacks;
        this.lastPacks = new int[this.playerCount];
        System.arraycopy(oldScores, 0, this.lastPacks, 0, this.playerCount - 1);
        this.lastPacks[this.playerCount - 1] = -1;
    }

    /**
     * Maps keys 2 to 9 to the first code of their letter group. For example, key 7 maps to 48,
     * whose group runs 48-51. Keys 7 and 9 have four codes each and the others three. Any other
     * key returns -1.
     */
    public static byte keyToCode(byte key)
    {
        byte code = 32;
        switch (key)
        {
            case 2:
                code = 33;
                break;
            case 3:
                code = 36;
                break;
            case 4:
                code = 39;
                break;
            case 5:
                code = 42;
                break;
            case 6:
                code = 45;
                break;
            case 7:
                code = 48;
                break;
            case 8:
                code = 52;
                break;
            case 9:
                code = 55;
        }

        if (code <= 32)
        {
            code = -1;
        }

        return code;
    }

    /**
     * Cycles to the next letter within the same key group, using a 1-based index in the groups
     * 1-3, 4-6, 7-9, 10-12, 13-15, 16-19, 20-22 and 23-26. The result is always given in the
     * 33-based range. For example, code 35 has index 3, steps to 4, wraps to 1 and returns 33.
     * Codes outside both ranges come back below 33.
     */
    public static byte nextLetter(byte code)
    {
        int index = -1;
        if (code >= 33 && code <= 58)
        {
            index = code - 33 + 1;
        }
        else if (code >= 65 && code <= 90)
        {
            index = code - 65 + 1;
        }

        if (code < 33)
        {
            index = -1;
        }
        else if (index < 4)
        {
            ++index;
            if (index >= 4)
            {
                index = 1;
            }
        }
        else if (index < 7)
        {
            ++index;
            if (index >= 7)
            {
                index = 4;
            }
        }
        else if (index < 10)
        {
            ++index;
            if (index >= 10)
            {
                index = 7;
            }
        }
        else if (index < 13)
        {
            ++index;
            if (index >= 13)
            {
                index = 10;
            }
        }
        else if (index < 16)
        {
            ++index;
            if (index >= 16)
            {
                index = 13;
            }
        }
        else if (index < 20)
        {
            ++index;
            if (index >= 20)
            {
                index = 16;
            }
        }
        else if (index < 23)
        {
            ++index;
            if (index >= 23)
            {
                index = 20;
            }
        }
        else if (index < 27)
        {
            ++index;
            if (index >= 27)
            {
                index = 23;
            }
        }
        else if (index >= 27)
        {
            index = -1;
        }

        index = index + 33 - 1;
        return (byte)index;
    }

    /**
     * Returns the key (2 to 9) whose group holds the code, using the same index groups as
     * nextLetter. For example, code 52 (index 20) and code 84 (also index 20) both give 8.
     */
    public static byte letterGroup(byte code)
    {
        int index = -1;
        if (code >= 33 && code <= 58)
        {
            index = code - 33 + 1;
        }
        else if (code >= 65 && code <= 90)
        {
            index = code - 65 + 1;
        }

        if (index < 4)
        {
            return 2;
        }
        else if (index < 7)
        {
            return 3;
        }
        else if (index < 10)
        {
            return 4;
        }
        else if (index < 13)
        {
            return 5;
        }
        else if (index < 16)
        {
            return 6;
        }
        else if (index < 20)
        {
            return 7;
        }
        else if (index < 23)
        {
            return 8;
        }
        else if (index < 27)
        {
            return 9;
        }
        else
        {
            return (byte)(index >= 27 ? -1 : -1);
        }
    }

    /**
     * Sets the default pack settings by reading four 16-bit fields from the built-in bytes. It
     * also selects random mode (gameMode 1), seeds the key list with packId mapped to -1, and
     * leaves no extra ids. An exception is only printed.
     */
    public final void loadDefaultPack()
    {
        try
        {
            byte[] data = new byte[] {0, -103, 0, 5, 0, 0, 0, 5};
            ResourceReader in = new ResourceReader(data, false);
            this.packId = in.readInt16();
            this.tickInterval = in.readInt16();
            this.firstQuestion = in.readInt16();
            this.packCount = in.readInt16();
            this.extraIds = new short[0];
            this.gameMode = 1;
            this.keyIds = new short[1];
            this.keyIds[0] = this.packId;
            this.keyValues = new short[1];
            this.keyValues[0] = -1;
        }
        catch (Exception e)
        {
            System.out.println("loadDefaultPack Exception: "+e);
        }
    }

    /**
     * Updates an existing key in place. Otherwise it appends the pair, and once 20 pairs exist it
     * first drops the oldest by shifting entries 1-19 down to 0-18, which puts the new pair at 19.
     * The value is truncated to a short.
     */
    public final void setKeyValue(short key, int value)
    {
        for (short i = 0; i < this.keyIds.length; ++i)
        {
            if (this.keyIds[i] == key)
            {
                this.keyValues[i] = (short)value;
                return;
            }
        }

        short[] newKeys;
        short[] newValues;
        if (this.keyIds.length >= 20)
        {
            newKeys = new short[this.keyIds.length];
            System.arraycopy(this.keyIds, 1, newKeys, 0, this.keyIds.length - 1);
            newValues = new short[this.keyIds.length];
            System.arraycopy(this.keyValues, 1, newValues, 0, this.keyIds.length - 1);
        }
        else
        {
            newKeys = new short[this.keyIds.length + 1];
            System.arraycopy(this.keyIds, 0, newKeys, 0, this.keyIds.length);
            newValues = new short[this.keyIds.length + 1];
            System.arraycopy(this.keyValues, 0, newValues, 0, this.keyIds.length);
        }

        this.keyIds = newKeys;
        this.keyIds[this.keyIds.length - 1] = key;
        this.keyValues = newValues;
        this.keyValues[this.keyIds.length - 1] = (short)value;
    }

    public final void restartWithLanguage(int lang)
    {
        // The loading flag stays set through the reload, so loadData keeps the new language and
        // does not read the stored one.
        Navigator.loading = true;
        this.canvas.repaint();
        this.canvas.serviceRepaints();
        // Saves under the old language first, so the profiles and any snapshot carry over into the
        // reload.
        this.saveProgress();
        boolean soundOn = this.sound.soundEnabled;
        firstRun = false;
        language = lang;
        byte i = 0;

        // Deletes the pack stores of the old language; loadData then refills them from the new
        // language's question file.
        while (i < this.packCount)
        {
            try
            {
                RecordStore.deleteRecordStore((new StringBuffer()).append("").append(i + 1).toString());
            }
            catch (Exception e)
            {
                System.out.println("Cannot delete record store");
            }

            ++i;
        }

        try
        {
            RecordStore store = RecordStore.openRecordStore("P", false);
            store.getRecord(1);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            ;
        }

        GameMidlet.askLanguage = false;
        instance = this;
        this.artResources.prepare();
        ScreenBase.imageBank = this.artResources;
        // Rebuilds the text, art data, saved profiles, fonts and all screens. The language and
        // sound setting are then set again so the reload cannot change them, and the main menu
        // opens instead of the boot screen.
        this.loadLanguageResources();
        this.createScreens();
        language = lang;
        this.sound.soundEnabled = soundOn;
        this.canvas.openMenu(this.mainMenu);
        Navigator.loading = false;
        this.canvas.repaint();
    }
}
