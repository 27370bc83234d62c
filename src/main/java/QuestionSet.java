/**
 * Holds the clues of one category, filled by load from consecutive ResourceFile entries: a title,
 * then question, answer and hint for each of five clues, or for one when isFinal is set. Each hint
 * is split into at most four segments that are shuffled, and getValue gives the output position of
 * the original first segment. The getters read the same slots that load filled.
 */
public final class QuestionSet {
    public int roundIndex;
    public byte[] titleData;
    public int clueCount;
    private byte[][] questionData;
    private byte[][] answerData;
    private byte[][] hintData;
    private byte[] valueCodes;

    public QuestionSet() {
        this.questionData = new byte[5][];
        this.answerData = new byte[5][];
        this.hintData = new byte[5][];
        this.valueCodes = new byte[5];
    }

    public final byte[] getQuestion(int pos) {
        return this.questionData[pos];
    }

    public final byte[] getAnswer(int pos) {
        return this.answerData[pos];
    }

    public final byte[] getHint(int pos) {
        return this.hintData[pos];
    }

    public final byte getValue(int pos) {
        return this.valueCodes[pos];
    }

    /**
     * Entries are read from idx upward: the title at idx, then clue i's question, answer and hint
     * at idx+1+3i to idx+3+3i; e.g. idx 10 puts clue 1's hint at 16.
     */
    public final void load(JeopardyApplet midlet, ResourceFile res, int idx, int clueCount, boolean isFinal) {
        roundIndex = idx;
        this.clueCount = clueCount;
        int resIndex = idx;
        titleData = res.getBytes(resIndex);
        int setCount = isFinal ? 1 : 5;
        resIndex++;
        for (byte i = 0; i < setCount; i++) {
            questionData[i] = res.getBytes(resIndex++);
            answerData[i] = res.getBytes(resIndex++);
            hintData[i] = res.getBytes(resIndex++);
        }
        byte[] shuffled = null;
        for (byte i = 0; i < setCount; i++) {
            shuffled = null;
            byte[] hints = hintData[i];
            if (hints == null) {
                hintData[i] = shuffled;
                continue;
            }
            short segmentCount;
            if ((segmentCount = TextPanel.countSegments(hints)) > 4) {
                segmentCount = 4;
            }
            short remaining = segmentCount;
            shuffled = null;
            byte[] order = new byte[4];
            byte k = 0;
            while (k < segmentCount) {
                order[k] = k++;
            }
            // shuffle the segments and remember where the first one ended up
            while (remaining > 0) {
                // Each draw takes a random live slot and moves the last live slot into its gap, so
                // every segment is used once; segments after the first are joined with -3, the
                // code encodeText gives '|'.
                int pick = midlet.nextRandom(remaining);
                byte[] segment = TextPanel.getSegment(hints, order[pick]);
                if (shuffled == null) {
                    shuffled = TextPanel.emptyBytes();
                    shuffled = TextPanel.concat(shuffled, segment);
                } else {
                    shuffled = TextPanel.appendByte(shuffled, -3);
                    shuffled = TextPanel.concat(shuffled, segment);
                }
                if (order[pick] == 0) {
                    // segmentCount - remaining is the output position; e.g. with four segments,
                    // drawing segment 0 second, when remaining is 3, stores 1.
                    valueCodes[i] = (byte) (segmentCount - remaining);
                }
                order[pick] = order[--remaining];
            }
            hintData[i] = shuffled;
        }
    }
}
