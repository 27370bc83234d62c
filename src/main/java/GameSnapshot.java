/*
 * Captures the state of a JeopardyGameScreen in plain fields so it can be saved and restored.
 * loadFrom copies the screen into the fields, and writeTo serializes them to a DataOutputStream.
 * readFrom reads the same layout back, and applyTo pushes the fields onto a screen: it reloads
 * each category from its resource record, recreates the players, rebuilds the board grid and lays
 * out the panels for the saved stage. writeTo and readFrom must list the fields in the same order
 * with the same widths, or every later field is read from the wrong offset.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSnapshot {
    /**
     * Mirrors screen.state; applyTo uses it to choose the board rebuild, the panel image, the
     * wager, the pause and the cursor handling.
     */
    public byte stage;
    /**
     * Mirrors screen.roundStage, which picks the question panel image in stages 0 and 1.
     */
    public byte level;
    /**
     * Mirrors screen.playerMode; 1 means three players are saved and restored, and any other value
     * means one.
     */
    public byte variant;
    public byte phase;
    /**
     * Holds screen.currentPlayer, not a score.
     */
    public int score;
    /**
     * Holds screen.lastPlayer; writeTo stores only its low 8 bits, so only values in -128..127
     * survive a round trip unchanged.
     */
    public int turnCount;
    public boolean player1Out;
    public boolean player2Out;
    /**
     * Holds screen.clueValue.
     */
    public int timeLeft;
    public int cursorX;
    public int cursorY;
    /**
     * Holds screen.turnsLeft.
     */
    public short seed;
    /**
     * Per-slot copies of screen.dailyDoubleColumn (tokenSlots) and screen.dailyDoubleRow
     * (tokenCounts), narrowed to bytes.
     */
    public byte[] tokenSlots = new byte[3];
    public byte[] tokenCounts = new byte[3];
    /**
     * Up to three wrong choices from screen.getWrongChoice; scoreCount says how many of them
     * applyTo replays.
     */
    public int[] scores = new int[3];
    public byte scoreCount;
    /**
     * For each of the seven categories this holds its roundIndex; clueStates holds its clueCount,
     * which applyTo also turns into the resource record index.
     */
    public int[] clueValues = new int[7];
    public short[] clueStates = new short[7];
    /**
     * Per-player arrays indexed 0..2; loadFrom fills only the first entry, or all three when
     * variant is 1, and the rest keep earlier values.
     */
    public int[] ownerIds = new int[3];
    public int[] ownerAux = new int[3];
    public int[] ownerCounts = new int[3];
    public byte[] ownerFlags = new byte[3];
    /**
     * Listener stats of players 1 and 2, stored at index player minus 1 because player 0 has none.
     */
    public int[] auxA = new int[2];
    public int[] auxB = new int[2];
    public byte[] auxFlags = new byte[2];
    public int[] auxC = new int[2];
    public int[] auxD = new int[2];
    public int[] auxE = new int[2];
    /**
     * One byte per board column, with bit r set when the cell in row r holds a value other than
     * -1; three columns of five rows use bits 0..4.
     */
    public byte[] boardMarks = new byte[3];
    public boolean boardDone;
    public byte boardA;
    public byte boardB;
    public byte hintA;
    public byte hintB;
    public byte hintC;
    public byte hintD;
    public byte hintE;
    public byte hintF;
    public byte hintG;
    public byte hintH;
    public int totalTime;
    public short totalScore;
    /**
     * Panel data from answerPanel and choicePanel; null until loadFrom or readFrom runs, and
     * writeTo needs both to be set.
     */
    public byte[] dataA;
    public byte[] dataB;

    /**
     * Copies the screen into the fields; for each index below count, the player must already exist
     * on the screen.
     */
    public final void loadFrom(JeopardyGameScreen screen) {
        this.stage = screen.state;
        this.level = screen.roundStage;
        this.variant = screen.playerMode;
        this.phase = screen.skill;
        this.score = screen.currentPlayer;
        this.turnCount = screen.lastPlayer;
        this.player1Out = screen.player1Out;
        this.player2Out = screen.player2Out;
        this.timeLeft = screen.clueValue;
        this.cursorX = screen.cursorColumn;
        this.cursorY = screen.cursorRow;
        this.seed = screen.turnsLeft;

        byte i;
        for(i = 0; i < 3; ++i) {
            this.tokenSlots[i] = (byte)screen.dailyDoubleColumn[i];
            this.tokenCounts[i] = (byte)screen.dailyDoubleRow[i];
        }

        for(i = 0; i < 3; ++i) {
            this.scores[i] = screen.getWrongChoice(i);
        }

        this.scoreCount = screen.wrongChoiceCount;

        for(i = 0; i < 7; ++i) {
            this.clueValues[i] = screen.getCategory(i).roundIndex;
            this.clueStates[i] = (short)screen.getCategory(i).clueCount;
        }

        // Variant 1 tracks three players; any other value tracks only player 0.
        int count = this.variant == 1 ? 3 : 1;

        int index;
        for(index = 0; index < count; ++index) {
            this.ownerIds[index] = screen.getPlayer(index).id;
            // Player 0 has no listener statistics, so its aux value is stored as 0 and the
            // two-entry aux arrays are shifted down by one.
            if (index != 0) {
                this.ownerAux[index] = screen.getPlayer(index).listener.confidence;
                this.auxA[index - 1] = screen.getPlayer(index).listener.category;
                this.auxB[index - 1] = screen.getPlayer(index).listener.clueLevel;
                this.auxFlags[index - 1] = screen.getPlayer(index).listener.missCount;
                this.auxC[index - 1] = screen.getPlayer(index).listener.ringAccum;
                this.auxD[index - 1] = screen.getPlayer(index).listener.buzzTimer;
                this.auxE[index - 1] = screen.getPlayer(index).listener.answerChance;
            } else {
                this.ownerAux[index] = 0;
            }

            // ownerCounts holds each player's value, and ownerFlags stores rangIn as 1 or 0.
            this.ownerCounts[index] = screen.getPlayer(index).value;
            if (screen.getPlayer(index).rangIn) {
                this.ownerFlags[index] = 1;
            } else {
                this.ownerFlags[index] = 0;
            }
        }

        byte bit;
        for(index = 0; index < 3; ++index) {
            this.boardMarks[index] = 0;

            // Example: if column 0 has cells present in rows 0 and 2, its mark is 1|4 = 5.
            for(bit = 0; bit < 5; ++bit) {
                if (screen.cellLayer.getCell(index, bit) != -1) {
                    this.boardMarks[index] = (byte)(this.boardMarks[index] | 1 << bit);
                }
            }
        }

        this.boardDone = screen.statsRecorded;
        this.boardA = screen.tier;
        this.boardB = screen.lastRating;
        this.hintA = screen.timer;
        this.hintB = screen.round;
        this.hintC = screen.hiddenCount;
        this.hintD = screen.delay;
        this.hintE = screen.revealedCount;
        this.hintF = screen.frameTimer;
        this.hintG = screen.wait;
        this.hintH = screen.elapsed;
        this.totalTime = screen.duration;
        this.totalScore = screen.slideStep;
        this.dataA = screen.answerPanel.getData();
        this.dataB = screen.choicePanel.getData();
        // In stage 1 the marks just built are overwritten with all five bits (31) in every column,
        // so a restore treats every cell as present.
        if (this.stage == 1) {
            for(index = 0; index < 3; ++index) {
                this.boardMarks[index] = 0;

                for(bit = 0; bit < 5; ++bit) {
                    this.boardMarks[index] = (byte)(this.boardMarks[index] | 1 << bit);
                }
            }
        }
    }

    /**
     * Pushes the fields onto a screen and then derives layout from them; call it after loadFrom or
     * a successful readFrom so the arrays and panel data are filled.
     */
    public final void applyTo(JeopardyGameScreen screen) {
        screen.state = this.stage;
        screen.roundStage = this.level;
        screen.playerMode = this.variant;
        screen.skill = this.phase;
        screen.currentPlayer = this.score;
        screen.lastPlayer = this.turnCount;
        screen.player1Out = this.player1Out;
        screen.player2Out = this.player2Out;
        screen.clueValue = this.timeLeft;
        screen.cursorColumn = this.cursorX;
        screen.cursorRow = this.cursorY;
        screen.turnsLeft = this.seed;

        int index;
        for(index = 0; index < 3; ++index) {
            screen.dailyDoubleColumn[index] = this.tokenSlots[index];
            screen.dailyDoubleRow[index] = this.tokenCounts[index];
        }

        // Resetting the count first makes addWrongChoice refill the list from the start; entries
        // beyond scoreCount are not replayed.
        screen.wrongChoiceCount = 0;
        for(index = 0; index < this.scoreCount; ++index) {
            screen.addWrongChoice(this.scores[index]);
        }

        screen.statsRecorded = this.boardDone;
        screen.tier = this.boardA;
        screen.lastRating = this.boardB;
        screen.timer = this.hintA;
        screen.round = this.hintB;
        screen.hiddenCount = this.hintC;
        screen.delay = this.hintD;
        screen.revealedCount = this.hintE;
        screen.frameTimer = this.hintF;
        screen.wait = this.hintG;
        screen.elapsed = this.hintH;
        screen.duration = this.totalTime;
        screen.slideStep = this.totalScore;

        ResourceFile resource = null;

        // Each category's record is found by subtracting firstQuestion from its stored clueStates,
        // e.g. 12 minus 10 selects recordNames[2]; only the seventh category passes true as the
        // last load argument.
        for(index = 0; index < 6; ++index) {
            int recordIndex = this.clueStates[index] - JeopardyApplet.instance.firstQuestion;
            resource = GameMidlet.openResource(JeopardyApplet.instance.recordNames[recordIndex], true);
            screen.getCategory(index).load(JeopardyApplet.instance, resource, this.clueValues[index], this.clueStates[index], false);
        }

        int recordIndex = this.clueStates[6] - JeopardyApplet.instance.firstQuestion;
        resource = GameMidlet.openResource(JeopardyApplet.instance.recordNames[recordIndex], true);
        screen.getCategory(6).load(JeopardyApplet.instance, resource, this.clueValues[6], this.clueStates[6], true);
        // The players are recreated here, so the rangIn and listener values below must be set
        // after this call to land on the new objects.
        screen.createPlayers(this.ownerIds, this.ownerCounts, this.ownerAux);
        int count = this.variant == 1 ? 3 : 1;

        for(index = 0; index < count; ++index) {
            // A flag of 1 sets rangIn; any other value leaves the newly created player's default.
            if (this.ownerFlags[index] == 1) {
                screen.getPlayer(index).rangIn = true;
            }

            if (index != 0) {
                Contestant contestant = screen.getPlayer(index).listener;
                contestant.category = this.auxA[index - 1];
                contestant.clueLevel = this.auxB[index - 1];
                contestant.missCount = this.auxFlags[index - 1];
                contestant.ringAccum = this.auxC[index - 1];
                contestant.buzzTimer = this.auxD[index - 1];
                contestant.answerChance = this.auxE[index - 1];
            }
        }

        byte bit;
        // Stage 0 clears the board outright; every other stage rebuilds it cell by cell from the
        // bit masks.
        if (this.stage == 0) {
            screen.clearBoard();
        } else {
            for(index = 0; index < 3; ++index) {
                for(bit = 0; bit < 5; ++bit) {
                    if ((this.boardMarks[index] & (byte)(1 << bit)) != 0) {
                        screen.setCell((byte)index, bit);
                    } else {
                        // A cleared bit empties the cell with -1 and removes its highlight.
                        screen.cellLayer.setCell(index, bit, -1);
                        screen.highlightLayer.setCell(index, bit, 0);
                    }
                }
            }
        }

        // The panel data is restored before updateTexts and hideSprites run.
        screen.answerPanel.setData(this.dataA);
        screen.choicePanel.setData(this.dataB);
        screen.updateTexts();
        screen.hideSprites();
        // In three-player mode, the listed stages also mark the current player active.
        if (this.variant == 1) {
            switch(this.stage) {
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 10:
                case 11:
                case 15:
                    screen.markPlayerActive();
            }
        }

        // Locking comes after createPlayers because it acts on the newly created players 1 and 2.
        if (this.player1Out) {
            screen.getPlayer(1).lock();
        }

        if (this.player2Out) {
            screen.getPlayer(2).lock();
        }

        switch(this.stage) {
            case 0:
            case 1:
                switch(screen.roundStage) {
                    case 0:
                        screen.questionPanel.loadImage(JeopardyGameScreen.imageBank, 4);
                        // The 214-pixel-wide panel is centred horizontally plus one pixel, e.g. a
                        // 240-pixel screen gives x = (240 - 214) / 2 + 1 = 14; only the image and
                        // y differ per round stage.
                        screen.questionPanel.setBounds((Layout.screenWidth - 214) / 2 + 1, 22, 214, 144);
                        break;
                    case 1:
                        screen.questionPanel.loadImage(JeopardyGameScreen.imageBank, 5);
                        screen.questionPanel.setBounds((Layout.screenWidth - 214) / 2 + 1, 34, 214, 144);
                        break;
                    case 2:
                        screen.questionPanel.loadImage(JeopardyGameScreen.imageBank, 6);
                        screen.questionPanel.setBounds((Layout.screenWidth - 214) / 2 + 1, 39, 214, 144);
                }
                break;
            // Stage 5 uses a separate image and shifts the panel five pixels further right than
            // the round panels.
            case 5:
                screen.questionPanel.loadImage(JeopardyGameScreen.imageBank, 7);
                screen.questionPanel.setBounds((Layout.screenWidth - 214) / 2 + 6, 33, 214, 144);
        }

        if (this.stage == 7) {
            screen.openWager();
        }

        if (this.variant == 0 && this.stage == 8) {
            screen.layoutBadges();
            screen.layoutAnswerAboveBadges();
        }

        if (this.stage == 2) {
            screen.pause();
        }

        // Labels are refreshed for every player the screen now has, after all the player fields
        // above are set.
        for(index = 0; index < screen.playerCount; ++index) {
            screen.getPlayer(index).refreshLabel();
        }

        // Stages 0, 1, 5, 6, 7, 13 and 18 leave scrolling and the cursor as restored; stage 8 and
        // stages 9 to 12 set the scroll state; every other stage relocates the cursor.
        switch(this.stage) {
            case 0:
            case 1:
            case 5:
            case 6:
            case 7:
            case 13:
            case 18:
                break;
            case 8:
                screen.setScrolled(false);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
                screen.setScrolled(true);
                break;
            default:
                // move the cursor to the nearest cell that is still on the board
                int column = screen.cursorColumn;
                int row = screen.cursorRow;
                // The search scans the saved column down to row 4, then up from the saved row to
                // row 0, then does the same in each column to the right up to column 2, then steps
                // left back toward column 0; if no cell is found, the saved position is kept.
                boolean searchDown = true;
                boolean searchRight = true;

                // Example: with the saved cursor at column 0, row 4 and that cell empty, row 4
                // ends the downward pass, the upward pass tries row 3, and if that cell is present
                // the cursor stops at column 0, row 3.
                while (screen.cellLayer.getCell(column, row) == -1) {
                    if (searchDown) {
                        if (row >= 4) {
                            row = screen.cursorRow;
                            searchDown = false;
                        } else {
                            ++row;
                        }
                    } else if (row > 0) {
                        --row;
                    } else if (searchRight) {
                        if (column >= 2) {
                            searchRight = false;
                        } else {
                            ++column;
                            row = screen.cursorRow;
                            searchDown = true;
                        }
                    } else if (column <= 0) {
                        column = screen.cursorColumn;
                        row = screen.cursorRow;
                        break;
                    } else {
                        --column;
                        row = screen.cursorRow;
                        searchDown = true;
                    }
                }

                screen.cursorColumn = column;
                screen.cursorRow = row;
                // The resulting cell is highlighted even when the search fell back to the saved
                // position.
                screen.highlightLayer.setCell(screen.cursorColumn, screen.cursorRow, 1);
        }

        // The title is set last, after all seven categories have been loaded.
        screen.categoryTitle.setData(screen.getCategoryBytes());
    }

    /**
     * Writes the fields in a fixed binary layout and returns false if any write throws; in that
     * case the stream holds only the fields written before the failure.
     */
    public final boolean writeTo(DataOutputStream out) {
        boolean success = true;

        try {
            out.writeByte(this.stage);
            out.writeByte(this.level);
            out.writeByte(this.variant);
            out.writeByte(this.phase);
            out.writeInt(this.score);
            out.writeByte(this.turnCount);
            // Booleans are stored as a byte of 1 or 0.
            out.writeByte(this.player1Out ? 1 : 0);
            out.writeByte(this.player2Out ? 1 : 0);
            out.writeInt(this.timeLeft);
            out.writeInt(this.cursorX);
            out.writeInt(this.cursorY);
            out.writeShort(this.seed);
            out.writeByte(this.tokenSlots[0]);
            out.writeByte(this.tokenSlots[1]);
            out.writeByte(this.tokenSlots[2]);
            out.writeByte(this.tokenCounts[0]);
            out.writeByte(this.tokenCounts[1]);
            out.writeByte(this.tokenCounts[2]);
            out.writeInt(this.scores[0]);
            out.writeInt(this.scores[1]);
            out.writeInt(this.scores[2]);
            out.writeByte(this.scoreCount);
            out.writeInt(this.clueValues[0]);
            out.writeInt(this.clueValues[1]);
            out.writeInt(this.clueValues[2]);
            out.writeInt(this.clueValues[3]);
            out.writeInt(this.clueValues[4]);
            out.writeInt(this.clueValues[5]);
            out.writeInt(this.clueValues[6]);
            out.writeShort(this.clueStates[0]);
            out.writeShort(this.clueStates[1]);
            out.writeShort(this.clueStates[2]);
            out.writeShort(this.clueStates[3]);
            out.writeShort(this.clueStates[4]);
            out.writeShort(this.clueStates[5]);
            out.writeShort(this.clueStates[6]);
            out.writeInt(this.ownerIds[0]);
            out.writeInt(this.ownerIds[1]);
            out.writeInt(this.ownerIds[2]);
            out.writeInt(this.ownerAux[0]);
            out.writeInt(this.ownerAux[1]);
            out.writeInt(this.ownerAux[2]);
            out.writeInt(this.ownerCounts[0]);
            out.writeInt(this.ownerCounts[1]);
            out.writeInt(this.ownerCounts[2]);
            out.writeByte(this.ownerFlags[0]);
            out.writeByte(this.ownerFlags[1]);
            out.writeByte(this.ownerFlags[2]);
            out.writeInt(this.auxA[0]);
            out.writeInt(this.auxA[1]);
            out.writeInt(this.auxB[0]);
            out.writeInt(this.auxB[1]);
            out.writeByte(this.auxFlags[0]);
            out.writeByte(this.auxFlags[1]);
            out.writeInt(this.auxC[0]);
            out.writeInt(this.auxC[1]);
            out.writeInt(this.auxD[0]);
            out.writeInt(this.auxD[1]);
            out.writeInt(this.auxE[0]);
            out.writeInt(this.auxE[1]);

            for(byte i = 0; i < 3; ++i) {
                out.writeByte(this.boardMarks[i]);
            }

            out.writeByte(this.boardDone ? 1 : 0);
            out.writeByte(this.boardA);
            out.writeByte(this.boardB);
            out.writeByte(this.hintA);
            out.writeByte(this.hintB);
            out.writeByte(this.hintC);
            out.writeByte(this.hintD);
            out.writeByte(this.hintE);
            out.writeByte(this.hintF);
            out.writeByte(this.hintG);
            out.writeByte(this.hintH);
            out.writeInt(this.totalTime);
            out.writeShort(this.totalScore);
            // Each panel byte array is written as an int length followed by that many bytes.
            int len = this.dataA.length;
            out.writeInt(len);
            out.write(this.dataA, 0, len);
            len = this.dataB.length;
            out.writeInt(len);
            out.write(this.dataB, 0, len);
        } catch (IOException e) {
            success = false;
        }

        return success;
    }

    /**
     * Reads the layout that writeTo produces, in the same order; on an IOException it returns
     * false, and the fields read so far have already been overwritten.
     */
    public final boolean readFrom(DataInputStream in) {
        boolean success = true;

        try {
            this.stage = in.readByte();
            this.level = in.readByte();
            this.variant = in.readByte();
            this.phase = in.readByte();
            this.score = in.readInt();
            this.turnCount = in.readByte();
            // Only a byte equal to 1 reads as true.
            this.player1Out = in.readByte() == 1;
            this.player2Out = in.readByte() == 1;
            this.timeLeft = in.readInt();
            this.cursorX = in.readInt();
            this.cursorY = in.readInt();
            this.seed = in.readShort();
            this.tokenSlots[0] = in.readByte();
            this.tokenSlots[1] = in.readByte();
            this.tokenSlots[2] = in.readByte();
            this.tokenCounts[0] = in.readByte();
            this.tokenCounts[1] = in.readByte();
            this.tokenCounts[2] = in.readByte();
            this.scores[0] = in.readInt();
            this.scores[1] = in.readInt();
            this.scores[2] = in.readInt();
            this.scoreCount = in.readByte();
            this.clueValues[0] = in.readInt();
            this.clueValues[1] = in.readInt();
            this.clueValues[2] = in.readInt();
            this.clueValues[3] = in.readInt();
            this.clueValues[4] = in.readInt();
            this.clueValues[5] = in.readInt();
            this.clueValues[6] = in.readInt();
            this.clueStates[0] = in.readShort();
            this.clueStates[1] = in.readShort();
            this.clueStates[2] = in.readShort();
            this.clueStates[3] = in.readShort();
            this.clueStates[4] = in.readShort();
            this.clueStates[5] = in.readShort();
            this.clueStates[6] = in.readShort();
            this.ownerIds[0] = in.readInt();
            this.ownerIds[1] = in.readInt();
            this.ownerIds[2] = in.readInt();
            this.ownerAux[0] = in.readInt();
            this.ownerAux[1] = in.readInt();
            this.ownerAux[2] = in.readInt();
            this.ownerCounts[0] = in.readInt();
            this.ownerCounts[1] = in.readInt();
            this.ownerCounts[2] = in.readInt();
            this.ownerFlags[0] = in.readByte();
            this.ownerFlags[1] = in.readByte();
            this.ownerFlags[2] = in.readByte();
            this.auxA[0] = in.readInt();
            this.auxA[1] = in.readInt();
            this.auxB[0] = in.readInt();
            this.auxB[1] = in.readInt();
            this.auxFlags[0] = in.readByte();
            this.auxFlags[1] = in.readByte();
            this.auxC[0] = in.readInt();
            this.auxC[1] = in.readInt();
            this.auxD[0] = in.readInt();
            this.auxD[1] = in.readInt();
            this.auxE[0] = in.readInt();
            this.auxE[1] = in.readInt();

            for(byte i = 0; i < 3; ++i) {
                this.boardMarks[i] = in.readByte();
            }

            this.boardDone = in.readByte() == 1;
            this.boardA = in.readByte();
            this.boardB = in.readByte();
            this.hintA = in.readByte();
            this.hintB = in.readByte();
            this.hintC = in.readByte();
            this.hintD = in.readByte();
            this.hintE = in.readByte();
            this.hintF = in.readByte();
            this.hintG = in.readByte();
            this.hintH = in.readByte();
            this.totalTime = in.readInt();
            this.totalScore = in.readShort();
            // Each array is sized from the int length that precedes its bytes.
            byte[] bytesA = new byte[in.readInt()];
            in.read(bytesA, 0, bytesA.length);
            this.dataA = bytesA;
            byte[] bytesB = new byte[in.readInt()];
            in.read(bytesB, 0, bytesB.length);
            this.dataB = bytesB;
        } catch (IOException e) {
            success = false;
        }

        return success;
    }
}
