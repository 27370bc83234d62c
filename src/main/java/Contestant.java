/**
 * Simulates a computer opponent that the game screen polls through takeTurn, which acts on
 * game.state: in state 3 it picks and highlights a board cell, in state 8 it may ring in, and in
 * states 9-11 it may answer. The constructor turns raw speed, accuracy and per-category levels
 * into difficulty-scaled stats. Confidence, moved by adjustConfidence, and category skill feed
 * ringAccum and buzzTimer, which grow across polls until a threshold fires. All randomness comes
 * from the shared random object's nextRandom, and each decision is written back into the game
 * screen.
 */
public final class Contestant {
    public int baseSpeed;
    public int baseAccuracy;
    public int[] skillLevels = new int[7];
    public int confidence;
    /**
     * category and clueLevel are -1 until a state-3 poll picks a cell, and they return to -1 after
     * the wait that follows.
     */
    public int category;
    public int clueLevel;
    public byte missCount;
    public int ringAccum;
    public int buzzTimer;
    public int answerChance;
    public int playerId;

    public GameMidlet random;

    /**
     * Speed and accuracy are stored times 100 and levels times 10, then scaled to 150 percent for
     * difficulty 2 or 200 percent for difficulty 3; any other value keeps 100. For example, speed
     * 5 at difficulty 3 gives baseSpeed and confidence 1000. levels needs at least seven entries.
     */
    public Contestant(int speed, int accuracy, int[] levels, int id, int difficulty, GameMidlet rng) {
        baseSpeed = speed * 100;
        baseAccuracy = accuracy * 100;
        confidence = speed * 100;
        category = -1;
        clueLevel = -1;

        playerId = id;
        random = rng;

        int scale = 100;
        if (difficulty == 2) {
            scale = 150;
        } else if (difficulty == 3) {
            scale = 200;
        }
        baseAccuracy = baseAccuracy * scale / 100;
        confidence = confidence * scale / 100;
        baseSpeed = baseSpeed * scale / 100;
        for (byte i = 0; i < 7; i++) {
            skillLevels[i] = levels[i] * 10;
            skillLevels[i] = skillLevels[i] * scale / 100;
        }
    }

    /**
     * The delta is nextRandom(40) plus 11, negated when isPositive is false. With skipUpdate it is
     * only returned; otherwise it is added and confidence is clamped to 300..1400, while the
     * return value stays the unclamped delta.
     */
    public final int adjustConfidence(boolean isPositive, boolean skipUpdate) {
        int delta = random.nextRandom(40) + 10 + 1;
        if (!isPositive) {
            delta = -delta;
        }
        if (!skipUpdate) {
            confidence += delta;
            if (confidence > 1400) {
                confidence = 1400;
            } else if (confidence < 300) {
                confidence = 300;
            }
        }
        return delta;
    }

    /**
     * A roll out of 100 picks a point between minValue and maxValue, which is then scaled by
     * (category skill + confidence) / 1000 and clamped back into range; e.g. 600 with skill 300
     * and confidence 900 becomes 600 * 1200 / 1000 = 720.
     */
    public final int rollAmount(int maxValue, int minValue, JeopardyGameScreen game) {
        int roll = random.nextRandom(101);
        int amount = minValue + (roll * (maxValue - minValue) / 100);
        amount = amount * (skillLevels[game.getCategoryIndex()] + confidence) / 1000;
        if (amount > maxValue) {
            amount = maxValue;
        } else if (amount < minValue) {
            amount = minValue;
        }
        return amount;
    }

    public final byte pickAnswerIndex(JeopardyGameScreen game) {
        byte index = 0;
        int correctChance = skillLevels[game.getCategoryIndex()];

        int chanceRoll = random.nextRandom(1600) + 1;
        answerChance = chanceRoll * correctChance / 200;
        chanceRoll = random.nextRandom(6400) + 1;
        answerChance = answerChance + (chanceRoll * (baseAccuracy + correctChance / 2) / 1000);

        // The chance of choosing the correct answer starts at 2500 out of 10000, one in four, and
        // rises linearly with answerChance; e.g. answerChance 5000 gives 2500 + 3750 = 6250.
        int threshold = 2500 + 7500 * answerChance / 10000;
        if (random.nextRandom(10000) < threshold) {
            index = game.getCorrectChoice();
        } else {
            // pick one of the remaining wrong answers
            int wrongCount = 4 - game.wrongChoiceCount - 1;
            wrongCount = random.nextRandom(wrongCount) + 1;
            // Walks forward, skipping the correct choice and ruled-out choices, until the picked
            // wrong answer is reached; e.g. correct choice 1, nothing ruled out and a pick of 2
            // passes index 0, skips 1 and ends on 2.
            while (wrongCount > 0) {
                wrongCount--;
                while (index == game.getCorrectChoice() || game.isWrongChoice(index)) {
                    index++;
                }
                if (wrongCount != 0) {
                    index++;
                }
            }
        }
        answerChance = 0;
        return index;
    }

    public final boolean takeTurn(JeopardyGameScreen game) {
        switch (game.state) {
            case 3: {
                if (game.currentPlayer != playerId) {
                    return false;
                }
                if (category == -1) {
                    int[] views = new int[3];
                    byte viewIndex = -1;
                    int total = 0;
                    for (byte i = 0; i < 3; i++) {
                        int skillIndex = game.roundStage == 0 ? i : i + 3;
                        // Each of the three columns for this round stage (skills 0-2, then 3-5)
                        // weighs skill times accuracy over 1000, plus 180 so that weak columns
                        // keep some chance; e.g. skill 300 and accuracy 500 weigh 330.
                        views[i] = (skillLevels[skillIndex] * baseAccuracy + 180000) / 1000;
                        total += views[i];
                    }
                    int roll = random.nextRandom(total);
                    // weighted pick of a column
                    while (roll >= 0) {
                        viewIndex++;
                        roll -= views[viewIndex];
                    }
                    category = viewIndex;

                    int level = random.nextRandom(5);
                    clueLevel = level;

                    boolean columnFirst = true;
                    boolean rowFirst = true;
                    // getCell returning -1 marks an empty cell. The search runs toward row 4, then
                    // from the cursor row toward row 0, then repeats on the columns to the right,
                    // then on the columns to the left, and falls back to the cursor cell when
                    // every step fails.
                    while (game.cellLayer.getCell(category, clueLevel) == -1) {
                        if (columnFirst) {
                            if (clueLevel < 4) {
                                clueLevel++;
                            } else {
                                clueLevel = game.cursorRow;
                                columnFirst = false;
                            }
                        } else if (clueLevel > 0) {
                            clueLevel--;
                        } else if (rowFirst) {
                            if (category < 2) {
                                category++;
                                clueLevel = game.cursorRow;
                                columnFirst = true;
                            } else {
                                rowFirst = false;
                            }
                        } else if (category > 0) {
                            category--;
                            clueLevel = game.cursorRow;
                            columnFirst = true;
                        } else {
                            category = game.cursorColumn;
                            clueLevel = game.cursorRow;
                            break;
                        }
                    }

                    game.highlightLayer.setCell(game.cursorColumn, game.cursorRow, 0);
                    game.cursorColumn = category;
                    game.cursorRow = clueLevel;
                    game.highlightLayer.setCell(game.cursorColumn, game.cursorRow, 1);
                    game.categoryTitle.setData(game.getCategoryBytes());
                    return true;
                }
                // The chosen cell stays highlighted for 23 polls that return false; the next poll
                // clears the choice and starts the cell animation.
                if (missCount++ < 23) {
                    return false;
                }
                category = -1;
                clueLevel = -1;
                missCount = 0;
                game.beginCellAnimation();
                return true;
            }
            case 8: {
                // In state 8 nothing happens on someone else's daily double, after this player has
                // rung in, in round stage 2, or while game.duration is above zero.
                if (game.isDailyDouble() && game.currentPlayer != playerId) {
                    return false;
                }
                if (game.getPlayer((byte) playerId).rangIn) {
                    return false;
                }
                if (game.roundStage == 2) {
                    return false;
                }
                if (game.duration > 0) {
                    return false;
                }
                int correctChance = skillLevels[game.getCategoryIndex()];
                if (answerChance == 0) {
                    int chanceRoll = random.nextRandom(1600) + 1;
                    answerChance = chanceRoll * correctChance / 200;
                }
                int extra = random.nextRandom(400);
                // Each poll adds up to 400 * (confidence + skill) / 1000 to both ring and buzz
                // progress; e.g. a roll of 200 with confidence 900 and skill 300 adds 240.
                ringAccum = ringAccum + (extra * (confidence + correctChance) / 1000);
                extra = random.nextRandom(400);
                buzzTimer = buzzTimer + (extra * (confidence + correctChance) / 1000);
                // The cap keeps buzzTimer below the 20000 that triggers an answer in states 9-11.
                if (buzzTimer > 19200) {
                    buzzTimer = 19200;
                }
                extra = random.nextRandom(64);
                answerChance = answerChance + (extra * (baseAccuracy + correctChance / 2) / 1000);
                if (ringAccum > 10000) {
                    ringAccum = 0;
                    game.selectPlayer((byte) playerId);
                    return true;
                }
                return false;
            }
            case 9:
            case 10:
            case 11: {
                if (game.isDailyDouble() && game.currentPlayer != playerId) {
                    return false;
                }
                int correctChance = skillLevels[game.getCategoryIndex()];
                int extra = random.nextRandom(400);
                buzzTimer = buzzTimer + (extra * (confidence + correctChance) / 1000);
                extra = random.nextRandom(64);
                answerChance = answerChance + (extra * (baseAccuracy + correctChance / 2) / 1000);
                if (game.currentPlayer == playerId && buzzTimer > 20000) {
                    byte index = 0;
                    // The threshold starts at a blind guess among the choices left and moves
                    // toward certainty by answerChance out of 10000; e.g. one choice ruled out
                    // gives 3333, and answerChance 6000 adds 6667 * 6000 / 10000 = 4000, for 7333.
                    int threshold = 10000 / (4 - game.wrongChoiceCount);
                    threshold = threshold + (10000 - threshold) * answerChance / 10000;
                    if (random.nextRandom(10000) < threshold) {
                        index = game.getCorrectChoice();
                    } else {
                        int wrongCount = 4 - game.wrongChoiceCount - 1;
                        wrongCount = random.nextRandom(wrongCount) + 1;
                        while (wrongCount > 0) {
                            wrongCount--;
                            while (index == game.getCorrectChoice() || game.isWrongChoice(index)) {
                                index++;
                            }
                            if (wrongCount != 0) {
                                index++;
                            }
                        }
                    }
                    // Both accumulators are cleared before resolveAnswer, so the next clue starts
                    // from zero.
                    buzzTimer = 0;
                    answerChance = 0;
                    game.resolveAnswer(index);
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }
}
