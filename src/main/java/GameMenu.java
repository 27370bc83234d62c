/**
 * The front-end menus (main, new game, difficulty, help, exit and language) as a selectable
 * list, with the Exit? and restart confirmation prompts.
 */
public final class GameMenu extends ScreenBase {

    /**
     * Background panel; refreshScreen paints it before everything else.
     */
    public Panel panel = new Panel();
    /**
     * Selectable list whose m_cursor picks the entry in actionKinds and actionTargets for the
     * shown menu.
     */
    public TextPanel menuList = new TextPanel((byte) 1);
    /**
     * Painted only while menu 6 is shown; restartPrompt is painted only while menu 8 is shown.
     */
    public TextPanel exitPrompt = new TextPanel((byte) 0);
    public TextPanel restartPrompt = new TextPanel((byte) 0);

    // Menu widget grid
    public TileGrid overlay;

    // Per menu: the menu it was opened from, and its last cursor line
    public int[] parentMenu = new int[9];
    /**
     * Written by showOption before it leaves a menu and read back when that menu is shown again;
     * loadScreen clears the main menu's entry.
     */
    public int[] savedCursor = new int[9];

    /**
     * Indexed [menu][cursor]: the item's argument, which the action chosen through actionKinds
     * reads.
     */
    public byte[][] actionTargets;

    /**
     * Action codes that handleKey switches on after masking with 0x3F. 1 opens a menu, 2 opens a
     * help page, 3 opens the restart prompt, 5 opens menu 2, 7 returns to the main menu, 8 starts
     * a game and 16 calls runAction; any other value does nothing.
     */
    public byte[][] actionKinds;

    /**
     * Menu to show on the next loadScreen; onConfirm saves currentMenu here.
     */
    public int pending;

    /**
     * -1 until a menu has been shown.
     */
    public int currentMenu = -1;

    /**
     * Per menu: the item texts, split into lines by '|'; labels[5] is null, and that menu's action
     * rows are empty.
     */
    public byte[][] labels = new byte[9][];

    public final void stopTicking() {
        stopLoop();
    }

    public final boolean onShow() {
        panel.setAlignCentre();
        panel.setSpreadRows();
        panel.setBorderColor(994709);

        menuList.setAlignCentre();
        menuList.setSpreadRows();

        exitPrompt.setAlignCentre();
        // Language 1 gets the English texts; any other value gets the German ones.
        if (JeopardyApplet.language == 1) {
            exitPrompt.setData(ResourceFile.encodeText("Exit?"));
        } else {
            exitPrompt.setData(ResourceFile.encodeText("Ende?"));
        }
        // The prompt sits 20 pixels below the panel top, within the area that showOption gives the
        // list.
        exitPrompt.setBounds(0, Layout.panelTop + 20, Layout.panelWidth, 22);
        
        restartPrompt.setAlignCentre();
        if (JeopardyApplet.language == 1) {
            restartPrompt.setData(ResourceFile.encodeText("ARE YOU SURE YOU WANT TO| RESTART THE GAME?"));
        } else {
            restartPrompt.setData(ResourceFile.encodeText("M" + new String(new byte[]{(byte)'\u00D6'}) + "CHTEST DU DAS SPIEL| WIRKLICH NEUSTART?"));
        }
        restartPrompt.setBounds(0, Layout.panelTop, Layout.panelWidth, 66);
        
        // Per menu and item: the action's argument and the action's kind
        this.actionTargets = new byte[][] {
                {2, 4, 0, 4, 4, 6},
                {2, 0, 4, 4, 6},
                {0, 3, 0},
                {1, 2, 3},
                {0, 1, 2},
                {},
                {2, 0},
                {30, 31},
                {32, 33},
        };

        // Example: menu 8, the restart prompt, has kinds 5 and 7, so its first item opens menu 2
        // and its second returns to the main menu. Menu 6 has kinds 16 and 1, so its items run
        // action 2 or go to menu 0.
        this.actionKinds = new byte[][] {
                {3, 8, 16, 1, 2, 16},
                {1, 16, 1, 2, 16},
                {8, 1, 16},
                {8, 8, 8},
                {2, 2, 2},
                {},
                {16, 1},
                {16, 16},
                {5, 7},
        };

        // Main menu variants 0 and 1 use texts 15 and 16; showOption picks between them by whether
        // a saved game exists.
        labels[0] = dataBank.getBytes(15);
        labels[1] = dataBank.getBytes(16);
        labels[2] = dataBank.getBytes(17);
        labels[3] = dataBank.getBytes(19);
        labels[4] = dataBank.getBytes(18);
        labels[5] = null;
        if (JeopardyApplet.language == 1) {
            labels[6] = ResourceFile.encodeText("Yes|No");
        } else {
            labels[6] = ResourceFile.encodeText("Ja|Nein");
        }
        labels[7] = dataBank.getBytes(112);
        if (JeopardyApplet.language == 1) {
            labels[8] = ResourceFile.encodeText("Yes|No");
        } else {
            labels[8] = ResourceFile.encodeText("Ja|Nein");
        }

        layoutSoftKeys();
        return true;
    }

    public final boolean loadScreen() {
        panel.loadImage(imageBank, 3);
        // Only the main menu's cursor is reset; every other menu reopens on its last line.
        if (pending == 0 || pending == 1) {
            savedCursor[0] = 0;
        }
        showOption(pending);
        return true;
    }

    public final void releaseScreen() {
        clearOverlay();
        panel.clearImage();
    }

    public final void playSound() {
        if (!Navigator.silent) {
            Navigator.silent = false;
            JeopardyApplet.instance.sound.playSoundIfIdle(6);
        }
        startLoop(100);
    }

    public final void onConfirm() {
        // Remembers the shown menu so that the next loadScreen reopens it.
        pending = currentMenu;
        Navigator.unloadMenu(this);
        stopLoop();
    }

    public final boolean handleKey(int key) {
        boolean handled = true;
        switch (key) {
            case 11:
                JeopardyApplet.instance.toggleSound();
                break;
            case 13:
                menuList.moveUp();
                break;
            case 14:
                menuList.moveDown();
                break;
            case 17:
            case 18:
                // Reads the highlighted item of the shown menu; only the low six bits choose the
                // action.
                switch (actionKinds[currentMenu][menuList.m_cursor] & 0x3F) {
                    case 1:
                        // Open the submenu named by the item
                        pending = actionTargets[currentMenu][menuList.m_cursor];
                        // Recorded so that key 19 returns to the menu this one was opened from.
                        parentMenu[pending] = currentMenu;
                        showOption(pending);
                        break;
                    case 2:
                        JeopardyApplet.instance.showHelpPage(actionTargets[currentMenu][menuList.m_cursor]);
                        break;
                    case 3:
                        // Cases 3, 5, 7 and 8 reset pending to 0 and point the main menu's parent
                        // at the current menu. Case 3 then shows the restart prompt, case 5 menu 2
                        // and case 7 the main menu.
                        pending = 0;
                        parentMenu[pending] = currentMenu;
                        showOption(8);
                        break;
                    case 5:
                        pending = 0;
                        parentMenu[pending] = currentMenu;
                        showOption(2);
                        break;
                    case 7:
                        pending = 0;
                        parentMenu[pending] = currentMenu;
                        showOption(0);
                        break;
                    case 8:
                        pending = 0;
                        parentMenu[pending] = currentMenu;
                        // The argument comes from actionTargets; e.g. menu 3's three items pass 1,
                        // 2 and 3.
                        JeopardyApplet.instance.startGame(actionTargets[currentMenu][menuList.m_cursor]);
                        break;
                    case 16:
                        JeopardyApplet.instance.runAction(actionTargets[currentMenu][menuList.m_cursor]);
                        break;
                    default:
                        break;
                }
                break;
            case 19:
                // Going back from the exit prompt always lands on the main menu.
                if (currentMenu == 6) {
                    showOption(0);
                } else if (currentMenu != 0 && currentMenu != 1 && currentMenu != -1 && currentMenu != 7) {
                    showOption(parentMenu[currentMenu]);
                } else if (currentMenu == 7) {
                    if (!JeopardyApplet.firstRun) {
                        JeopardyApplet.instance.runAction((byte) 0);
                    }
                } else {
                    JeopardyApplet.instance.runAction((byte) 6);
                }
                break;
            default:
                handled = false;
                break;
        }

        // Every handled key asks for a repaint, even a selection whose action code does nothing.
        if (handled) needsRepaint = true;
        return handled;
    }

    public final void refreshScreen() {
        panel.paint();
        // The prompts are painted after the panel and under the list, and the soft keys are drawn
        // only once a menu is shown.
        if (currentMenu == 6) {
            exitPrompt.paint();
        }
        if (currentMenu == 8) {
            restartPrompt.paint();
        }
        menuList.paint();
        if (overlay != null) overlay.paint();
        if (currentMenu >= 0 && currentMenu <= 8) drawSoftKeys();
    }

    public final void showOption(int option) {
        Navigator.layoutDirty = true;
        // An option of -1 changes nothing.
        if (option != -1) {
            // Main menu variant depends on whether the current profile has a saved game
            if (option == 0 || option == 1) {
                // Both 0 and 1 resolve here, so callers may pass either one.
                if (JeopardyApplet.instance.getSavedGame() == null) {
                    option = 1;
                } else {
                    option = 0;
                }
            }
            // Saves the cursor of the menu being left before its list data is replaced.
            if (this.currentMenu != -1) savedCursor[this.currentMenu] = menuList.m_cursor;
            menuList.setBounds(0, Layout.panelTop, Layout.panelWidth, Layout.panelHeight);
            setLeftText("Select");
            if (option >= 2 && option <= 8) {
                // During the first run menu 7 gets no Back label, so the right text stays as it
                // was.
                if (option != 7 || !JeopardyApplet.firstRun) {
                    setRightText("Back");
                }
            } else if (option == 0 || option == 1) {
                setRightText("Exit");
            }
            menuList.setData(labels[option]);
            menuList.scrollToLine(savedCursor[option]);
            this.currentMenu = option;
            needsRepaint = true;
        }
    }

    public final void tick() {
        if (menuList.tick()) needsRepaint = true;
    }

    private void clearOverlay() {
        overlay = null;
    }
}
