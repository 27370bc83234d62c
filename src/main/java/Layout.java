/*
 * Screen geometry shared by the screens, set once from the canvas size by Navigator's
 * constructor. The values are laid out for a 240x320 screen: a margin round the edge, a title
 * bar of 23 pixels at the top and a soft key bar of 24 pixels at the bottom.
 */
public final class Layout {
    public static int screenWidth;
    public static int screenHeight;
    public static int width;
    public static int height;
    public static int margin = 4;
    // Text pages and menus: the area under the title bar
    public static int panelX;
    public static int panelY;
    public static int panelTop;
    public static int panelWidth;
    public static int panelHeight;
    // Profile editor: the avatar and the list under it
    public static int contentX;
    public static int contentY;
    public static int contentWidth;
    public static int contentHeight;
    // Players screen: three columns of profiles and the list of options under them
    public static int boardX;
    public static int boardY;
    public static int columnWidth;
    public static int rowGap = 11;
    public static int footerY;

    public static void setScreenSize(int w, int h) {
        screenWidth = width = w;
        screenHeight = height = h;
        panelX = 0;
        panelY = panelTop = margin + 23 + margin;
        panelWidth = w;
        panelHeight = h - panelY;
        contentX = margin;
        contentY = panelY;
        contentWidth = w - 2 * margin;
        contentHeight = h - contentY;
        boardX = margin;
        boardY = panelY;
        columnWidth = (w - 2 * margin) / 3;
        footerY = h - 24 - (boardY + 124 + 3 - rowGap + 10 + 2);
    }
}
