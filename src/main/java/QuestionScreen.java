public final class QuestionScreen extends ScreenBase {
    public TextPanel list;
    public Panel listBackground = new Panel();
    public TileGrid avatarGrid;
    public int profileIndex = 0;
    /**
     * -1 while no digit entry is open; otherwise the number of ticks since the last digit.
     */
    private int pendingKey = -1;

    public final void stopTicking() {
        stopLoop();
    }

    public final boolean onShow() {
        list = new TextPanel((byte) 1);
        // The list and its background move down by avatarHeight - 11 and shrink by the same
        // amount, e.g. 51 gives 40. A further 24 pixels stay free at the bottom.
        int reduction = JeopardyApplet.instance.avatarHeight - 11;
        layoutBars();
        setTitleTextId(14);
        listBackground.setBounds(Layout.contentX, Layout.contentY + reduction, Layout.contentWidth, Layout.contentHeight - reduction - 24);
        // The list sits 12 pixels in from the background's left edge and 4 from its top, and is 24
        // pixels narrower and 8 shorter.
        list.setBounds(Layout.contentX + 4 + 8, Layout.contentY + 4 + reduction, Layout.contentWidth - 8 - 16, Layout.contentHeight - 8 - reduction - 24);
        listBackground.setFillColor(0xFFFFFF);
        list.setSpreadRows();
        list.setAlignLeft();
        layoutSoftKeys();
        return true;
    }

    public final boolean loadScreen() {
        listBackground.setGradient(6459391, 5877247, 6459391, true);
        // A value equal to playerCount means a new profile, so it is created and both profileIndex
        // and currentPlayer point at the new last player.
        if (this.profileIndex == JeopardyApplet.instance.playerCount) {
            JeopardyApplet.instance.addPlayer();
            this.profileIndex = JeopardyApplet.instance.playerCount - 1;
            JeopardyApplet.instance.currentPlayer = (byte) (JeopardyApplet.instance.playerCount - 1);
        }
        showOverlay();
        // The base text must be set first, because rebuildList splits and rewrites the list's
        // current data.
        list.setTextId(13);
        list.scrollToLine(0);
        rebuildList();
        setLeftText("Select");
        setRightText("Back");
        return true;
    }

    private void clearOverlay() {
        avatarGrid = null;
    }

    private void showOverlay() {
        // Builds a new grid each time so that the board shows the profile's current settings.
        avatarGrid = new TileGrid();
        JeopardyApplet.instance.buildBoard(0, this.profileIndex, 0, avatarGrid, Layout.screenWidth / 2, Layout.contentY);
    }

    public final void releaseScreen() {
        listBackground.clearImage();
        list.clear();
        clearOverlay();
    }

    public final void playSound() {
        JeopardyApplet.instance.sound.playSoundIfIdle(6);
        startLoop(100);
    }

    public final void onConfirm() {
        Navigator.unloadMenu(this);
        stopLoop();
    }

    public final void tick() {
        // Close the pending digit input after ten ticks
        if (this.pendingKey >= 0 && this.pendingKey++ >= 10) {
            this.pendingKey = -1;
            rebuildList();
            if (list.m_cursor == 1) {
                needsRepaint = true;
            }
        }
        if (list.tick()) needsRepaint = true;
    }

    public final void refreshScreen() {
        JeopardyApplet.instance.drawBackground();
        if (avatarGrid != null) avatarGrid.paint();
        listBackground.paint();
        list.paint();
        drawSoftKeys();
    }

    public final synchronized boolean handleKey(int key) {
        System.out.println("Events - " + key);
        boolean handled = true;
        // While building, every key is reported as handled without acting or repainting.
        if (JeopardyApplet.instance.building) return true;

        if (key == 11) {
            JeopardyApplet.instance.toggleSound();
        } else if (key == 19) {
            canvas.goBack();
        } else if (key == 13) {
            list.moveUp();
            // Moving the cursor closes any open name entry.
            pendingKey = -1;
            refreshHint();
        } else if (key == 14) {
            list.moveDown();
            pendingKey = -1;
            refreshHint();
        } else if (list.m_cursor == 0) {
            if (key == 17 || key == 18) {
                canvas.goBack();
            }
        } else if (list.m_cursor == 1) {
            // Name entry with the number keys
            if (key <= 10 && key >= 2) {
                // Keys 2 to 10 give codes 1 to 9. The first digit of a window passes true as the
                // third argument and later digits pass false; each digit resets the window's count
                // to 0.
                byte chr = (byte) (key - 1);
                if (pendingKey == -1) {
                    JeopardyApplet.instance.applyInput(profileIndex, chr, true, false);
                    pendingKey = 0;
                } else {
                    JeopardyApplet.instance.applyInput(profileIndex, chr, false, false);
                    pendingKey = 0;
                }
            } else if (key == 15) {
                // Key 15 passes true as the fourth argument and closes the window at once.
                JeopardyApplet.instance.applyInput(profileIndex, (byte) 0, false, true);
                pendingKey = -1;
            }
            rebuildList();
        } else if (list.m_cursor == 2 + JeopardyApplet.instance.triggerCount) {
            if (key == 17 || key == 18) {
                canvas.goBack();
            }
        } else if (key != 17 && key != 18 && key != 15 && key != 16) {
            handled = false;
        } else {
            // Other lines: step the line's setting
            JeopardyApplet.instance.advanceTrigger(profileIndex, list.m_cursor - 2, key != 15);
            showOverlay();
        }

        if (handled) needsRepaint = true;
        return handled;
    }

    public final void stopLoopIfNeeded() {
    }

    private void rebuildList() {
        byte[] data = list.getData();
        short segCount = TextPanel.countSegments(data);
        byte[][] segments = new byte[segCount][];
        for (byte index = 0; index < segCount; index++) {
            segments[index] = TextPanel.getSegment(data, index);
        }
        byte[] playerBytes = JeopardyApplet.instance.readPlayerBytes(profileIndex, false, false);
        segments[1] = dataBank.getBytes(43);
        segments[1] = TextPanel.concat(segments[1], playerBytes);
        // While no entry window is open and the name is at most 4 bytes, a 0 byte is added after
        // it.
        if (pendingKey < 0 && playerBytes.length + 1 <= 5) {
            segments[1] = TextPanel.appendByte(segments[1], 0);
        }
        byte[] combined = TextPanel.emptyBytes();
        for (byte index = 0; index < segCount; index++) {
            combined = TextPanel.concat(combined, segments[index]);
            if (index != segCount - 1) {
                // Segments are rejoined with -3 between them and none after the last.
                combined = TextPanel.appendByte(combined, -3);
            }
        }
        list.setData(combined);
        refreshHint();
    }

    private void refreshHint() {
        String hint = "Next";
        switch (list.m_cursor) {
            case 0:
            case 8:
                hint = "Select";
                break;
            case 1:
                hint = "";
                break;
            default:
                break;
        }
        setLeftText(hint);
        // Points at the last byte of segment 1 in the joined data. With segments of 5 and 8 bytes,
        // (6 + 9) - 2 = 13: 5 bytes, one separator and 8 more bytes end at index 13.
        if (list.m_cursor == 1) {
            int highlight = 0;
            byte[] data = list.getData();
            for (byte index = 0; index < 2; index++) {
                highlight += TextPanel.getSegment(data, index).length + 1;
            }
            list.m_highlightIndex = highlight - 2;
        } else {
            list.m_highlightIndex = -1;
        }
    }

}
