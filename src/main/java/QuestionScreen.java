public final class QuestionScreen extends ScreenBase {
    public TextPanel list;
    public Panel titleBar2 = new Panel();
    public TileGrid pageOverlay;
    public int pageIndex = 0;
    private int pendingKey = -1;

    public final void stopTicking() {
        stopLoop();
    }

    public final boolean onShow() {
        list = new TextPanel((byte) 1);
        int reduction = JeopardyApplet.instance.avatarHeight - 11;
        layoutBars();
        setTitleTextId(14);
        titleBar2.setBounds(Layout.contentX, Layout.contentY + reduction, Layout.contentWidth, Layout.contentHeight - reduction - 24);
        list.setBounds(Layout.contentX + 4 + 8, Layout.contentY + 4 + reduction, Layout.contentWidth - 8 - 16, Layout.contentHeight - 8 - reduction - 24);
        titleBar2.setFillColor(0xFFFFFF);
        list.setModeDisabled();
        list.setModeIdle();
        layoutSoftKeys();
        return true;
    }

    public final boolean loadScreen() {
        titleBar2.setGradient(6459391, 5877247, 6459391, true);
        if (this.pageIndex == JeopardyApplet.instance.playerCount) {
            JeopardyApplet.instance.addPlayer();
            this.pageIndex = JeopardyApplet.instance.playerCount - 1;
            JeopardyApplet.instance.currentPlayer = (byte) (JeopardyApplet.instance.playerCount - 1);
        }
        showOverlay();
        list.setTextId(13);
        list.scrollToLine(0);
        rebuildList();
        setLeftText("Select");
        setRightText("Back");
        return true;
    }

    private void clearOverlay() {
        pageOverlay = null;
    }

    private void showOverlay() {
        pageOverlay = new TileGrid();
        JeopardyApplet.instance.buildBoard(0, this.pageIndex, 0, pageOverlay, Layout.screenWidth / 2, Layout.contentY);
    }

    public final void releaseScreen() {
        titleBar2.clearImage();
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
        if (pageOverlay != null) pageOverlay.paint();
        titleBar2.paint();
        list.paint();
        drawSoftKeys();
    }

    public final synchronized boolean handleKey(int key) {
        System.out.println("Events - " + key);
        boolean handled = true;
        if (JeopardyApplet.instance.building) return true;

        if (key == 11) {
            JeopardyApplet.instance.toggleSound();
        } else if (key == 19) {
            if (list.m_cursor == 1) {
                canvas.goBack();
            } else {
                canvas.goBack();
            }
        } else if (key == 13) {
            list.moveUp();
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
                byte chr = (byte) (key - 1);
                if (pendingKey == -1) {
                    JeopardyApplet.instance.applyInput(pageIndex, chr, true, false);
                    pendingKey = 0;
                } else {
                    JeopardyApplet.instance.applyInput(pageIndex, chr, false, false);
                    pendingKey = 0;
                }
            } else if (key == 15) {
                JeopardyApplet.instance.applyInput(pageIndex, (byte) 0, false, true);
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
            JeopardyApplet.instance.advanceTrigger(pageIndex, list.m_cursor - 2, key != 15);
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
        byte[] playerBytes = JeopardyApplet.instance.readPlayerBytes(pageIndex, false, false);
        segments[1] = dataBank.getBytes(43);
        segments[1] = TextPanel.concat(segments[1], playerBytes);
        if (pendingKey < 0 && playerBytes.length + 1 <= 5) {
            segments[1] = TextPanel.appendByte(segments[1], 0);
        }
        byte[] combined = TextPanel.emptyBytes();
        for (byte index = 0; index < segCount; index++) {
            combined = TextPanel.concat(combined, segments[index]);
            if (index != segCount - 1) {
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
