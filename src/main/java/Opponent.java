/**
 * Simulates a computer contestant: the constructor scales its skills by level, takeTurn is called
 * repeatedly with the current round, and it acts according to the round's state. When it is this
 * player's turn to pick, it chooses a column weighted by its ratings, searches for an open clue
 * near a random row, and moves the round's cursor there. While the round waits for a buzz, it
 * builds buzzProgress, pendingScore and answerChance from random draws, buzzing in once progress
 * passes 10000. When it must answer, it submits once pendingScore passes 20000, getting it right
 * with a probability that grows with answerChance. These accumulators carry over between calls,
 * and they are reset after each buzz or answer.
 */
public final class Opponent {
  public int score;
  public int buzzSkill;
  public int[] categoryRatings = new int[7];
  public int confidence;
  public int targetCategory;
  public int targetRow;
  public byte missCount;
  public int buzzProgress;
  public int pendingScore;
  public int answerChance;
  public int playerIndex;
  public GameMidlet random;

  public Opponent(int base, int buzz, int[] ratings, int index, int level, GameMidlet game) {
    this.score = base * 100;
    this.buzzSkill = buzz * 100;
    this.confidence = base * 100;
    this.targetCategory = -1;
    this.targetRow = -1;
    this.playerIndex = index;
    this.random = game;
    int multiplier = 100;
    if (level == 2) {
      multiplier = 150;
    } else if (level == 3) {
      multiplier = 200;
    }

    this.buzzSkill = this.buzzSkill * multiplier / 100;
    this.confidence = this.confidence * multiplier / 100;
    this.score = this.score * multiplier / 100;

    for (byte i = 0; i < 7; i++) {
      this.categoryRatings[i] = ratings[i] * 10;
      this.categoryRatings[i] = this.categoryRatings[i] * multiplier / 100;
    }
  }

  public final int rollAdjustment(boolean positive, boolean quiet) {
    int amount = (byte)this.random.nextRandom(40) + 1 + 10;
    if (!positive) {
      amount = -amount;
    }

    if (!quiet) {
      this.confidence += amount;
      if (this.confidence > 1400) {
        this.confidence = 1400;
      } else if (this.confidence < 300) {
        this.confidence = 300;
      }
    }

    return amount;
  }

  public final int rollValue(int high, int low, Player2 round) {
    int roll = this.random.nextRandom(101);
    int value = (high - low) * roll / 100 + low;
    value = value * (this.categoryRatings[round.currentCategory()] + this.confidence) / 1000;
    if (value > high) {
      value = high;
    } else if (value < low) {
      value = low;
    }

    return value;
  }

  public final byte chooseCategory(Player2 round) {
    int rating = this.categoryRatings[round.currentCategory()];
    this.answerChance = rating * (this.random.nextRandom(1600) + 1) / 200;
    this.answerChance += (this.random.nextRandom(6400) + 1)
        * (this.buzzSkill + rating / 2)
        / 1000;
    int threshold = 2500 + (7500 * this.answerChance) / 10000;
    int roll = this.random.nextRandom(10000);
    byte answer = 0;
    if (roll < threshold) {
      answer = round.correctAnswer();
    } else {
      // skip a random number of the remaining wrong answers
      int skips = this.random
          .nextRandom(4 - round.wrongAnswers - 1);
      skips++;

      while (skips > 0) {
        skips--;
        while (answer == round.correctAnswer() || round.isEliminated(answer)) {
          answer++;
        }

        if (skips != 0) {
          answer++;
        }
      }
    }

    this.answerChance = 0;
    return answer;
  }

  public final boolean takeTurn(Player2 round) {
    switch (round.state) {
      case 3:
        if (round.activePlayer == this.playerIndex) {
          if (this.targetCategory == -1) {
            int[] weights = new int[3];
            int total = 0;

            for (byte i = 0; i < 3; i++) {
              int ratingIndex;
              if (round.roundIndex == 0) {
                ratingIndex = i;
              } else {
                ratingIndex = i + 3;
              }

              weights[i] = (this.categoryRatings[ratingIndex] * this.buzzSkill
                      + 180000)
                  / 1000;
              total += weights[i];
            }

            int pick = this.random.nextRandom(total);
            byte category = -1;

            while (pick >= 0) {
              category++;
              pick -= weights[category];
            }

            this.targetCategory = category;
            this.targetRow = this.random.nextRandom(5);
            boolean searchDown = true;
            boolean searchRight = true;

            // look for a clue that is still open, first in this column, then in the neighbouring ones
            while (round.clueGrid.getCell(this.targetCategory, this.targetRow) == -1) {
              if (searchDown) {
                if (this.targetRow < 4) {
                  this.targetRow++;
                } else {
                  this.targetRow = round.selectedRow;
                  searchDown = false;
                }
              } else if (this.targetRow > 0) {
                this.targetRow--;
              } else if (searchRight) {
                if (this.targetCategory < 2) {
                  this.targetCategory++;
                  this.targetRow = round.selectedRow;
                  searchDown = true;
                } else {
                  searchRight = false;
                }
              } else if (this.targetCategory > 0) {
                this.targetCategory--;
                this.targetRow = round.selectedRow;
                searchDown = true;
              } else {
                this.targetCategory = round.selectedColumn;
                this.targetRow = round.selectedRow;
                break;
              }
            }

            round.cursorGrid.setCell(round.selectedColumn, round.selectedRow, 0);
            round.selectedColumn = this.targetCategory;
            round.selectedRow = this.targetRow;
            round.cursorGrid.setCell(round.selectedColumn, round.selectedRow, 1);
            round.clueLabel.show(round.selectedClue());
            return true;
          }

          if (this.missCount++ >= 23) {
            this.targetCategory = -1;
            this.targetRow = -1;
            this.missCount = 0;
            round.passTurn();
            return true;
          }
        }
        break;
      case 8:
        if ((!round.isTurnRestricted() || round.activePlayer == this.playerIndex)
            && !round.player((byte)this.playerIndex).lockedOut
            && round.roundIndex != 2
            && round.lockTimer <= 0) {
          int rating = this.categoryRatings[round.currentCategory()];
          if (this.answerChance == 0) {
            this.answerChance = (rating * (this.random.nextRandom(1600) + 1)) / 200;
          }

          this.buzzProgress += (this.random.nextRandom(400)
                  * (this.confidence + rating))
              / 1000;
          this.pendingScore += (this.random.nextRandom(400)
                  * (this.confidence + rating))
              / 1000;
          if (this.pendingScore > 19200) {
            this.pendingScore = 19200;
          }

          this.answerChance += (this.random.nextRandom(64)
                  * (this.buzzSkill + rating / 2))
              / 1000;
          if (this.buzzProgress > 10000) {
            this.buzzProgress = 0;
            round.buzzIn((byte)this.playerIndex);
            return true;
          }
        }
        break;
      case 9:
      case 10:
      case 11:
        if (!round.isTurnRestricted() || round.activePlayer == this.playerIndex) {
          int rating = this.categoryRatings[round.currentCategory()];
          this.pendingScore += (this.random.nextRandom(400)
                  * (this.confidence + rating))
              / 1000;
          this.answerChance += (this.random.nextRandom(64)
                  * (this.buzzSkill + rating / 2))
              / 1000;
          if (round.activePlayer == this.playerIndex && this.pendingScore > 20000) {
            int baseChance = 10000 / (4 - round.wrongAnswers);
            int threshold = baseChance
                + ((10000 - baseChance) * this.answerChance) / 10000;
            int roll = this.random.nextRandom(10000);
            byte answer = 0;
            if (roll < threshold) {
              answer = round.correctAnswer();
            } else {
              int skips = this.random
                  .nextRandom(4 - round.wrongAnswers - 1);
              skips++;

              while (skips > 0) {
                skips--;
                while (answer == round.correctAnswer() || round.isEliminated(answer)) {
                  answer++;
                }

                if (skips != 0) {
                  answer++;
                }
              }
            }

            this.pendingScore = 0;
            this.answerChance = 0;
            round.submitAnswer(answer);
            return true;
          }
        }
        break;
      default:
        return false;
    }

    return false;
  }
}
