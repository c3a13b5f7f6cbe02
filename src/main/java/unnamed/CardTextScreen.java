package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GreetingCards;

/**
 * A canvas to display a text.
 */
public final class CardTextScreen extends Canvas implements CommandListener {

    /**
     * The kashida character
     */
    public String kashida = "\u0640";

    /**
     * The kashida character width
     */
    public int kashidaWidth;

    /**
     * The back command
     */
    public Command backCommand;

    /**
     * The text input stream
     */
    private InputStream inputStream;

    /**
     * The text input stream
     */
    private DataInputStream dataStream;

    /**
     * The texte direction (0 = left to right, 1 = right to left)
     */
    public static int direction;

    /**
     * The view width
     */
    public int viewWidth;

    /**
     * The view height
     */
    public int textAreaHeight;

    /**
     * The number of lines per page
     */
    public int linesPerPage;

    /**
     * The current page counter
     */
    public int pageIndex;

    /**
     * The number of lam alif ligatures found in the current line
     */
    public int charOffset;

    /**
     * The kashida counter per line
     */
    public int kashidaCount;

    /**
     * The line counter
     */
    public int lineIndex;

    /**
     * The current line
     */
    public String currentLine;

    /**
     * The resource path
     */
    public String resourcePath;

    /**
     * A list of pages
     */
    public Vector pages = new Vector();

    /**
     * The page indexes of the lines that are not justified
     */
    public Vector kashidaPages = new Vector();

    /**
     * The line indexes of the lines that are not justified
     */
    public Vector kashidaLines = new Vector();

    /**
     * The default font when painiting the canvas
     */
    public Font font;

    /**
     * The next button off image
     */
    private Image nextOffImage;

    /**
     * The previous button off image
     */
    private Image prevOffImage;

    /**
     * The next button on image
     */
    private Image nextOnImage;

    /**
     * The previous button on image
     */
    private Image prevOnImage;

    /**
     * The header image
     */
    private Image headerImage;

    /**
     * The footer image
     */
    private Image footerImage;

    /**
     * The parent screen
     */
    public Displayable parentScreen;

    /**
     * Constructor
     */
    public CardTextScreen(int dir, Displayable _parentScreen) {
        parentScreen = _parentScreen;
        // direction is static, so a new screen changes the direction used by every instance.
        direction = dir;
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        backCommand = new Command(GreetingCards.language.getString(41), Command.BACK, 0);
        addCommand(backCommand);
        setCommandListener(this);
        loadImages();
    }

    /**
     * Set the page resource
     *
     * @param _resourcePath The resource path
     */
    public final void setText(String _resourcePath) {
        resourcePath = _resourcePath;
        initLayout();
    }

    /**
     * Load the images
     */
    private void loadImages() {
        // Load errors are ignored, so any image that fails to load stays null.
        try {
            footerImage = Image.createImage("/Display/rmdn_footer.png");
            headerImage = CardsCanvas.backgroundImage;
            nextOffImage = Image.createImage("/Display/rmdn_view_next_off.png");
            prevOffImage = Image.createImage("/Display/rmdn_view_prev_off.png");
            nextOnImage = Image.createImage("/Display/rmdn_view_next_on.png");
            prevOnImage = Image.createImage("/Display/rmdn_view_prev_on.png");

        } catch (Exception e) {
        }
    }

    /**
     * Initialize the text view layout
     */
    private void initLayout() {
        pageIndex = 0;
        charOffset = 0;
        lineIndex = 0;
        kashidaWidth = font.stringWidth(kashida);
        currentLine = "";
        viewWidth = getWidth();
        // The text area is the header height minus the footer height and the half-line top margin
        // that drawPage uses.
        textAreaHeight = headerImage.getHeight() - (footerImage.getHeight() + font.getHeight() / 2);
        linesPerPage = maxLinesPerPage();
        paginate();
    }

    /**
     * Get the maximum number of lines in a page
     */
    private int maxLinesPerPage() {
        // Example: a text area of 150 pixels with a 13-pixel font gives 11 lines per page. Any
        // remainder is left blank.
        int fontHeight = font.getHeight();
        return (textAreaHeight / fontHeight);
    }

    /**
     * Paginate the text into pages
     */
    private void paginate() {
        // Without a resource path no pages are built, and the screen shows only the header and
        // footer.
        if (resourcePath == null) {
            return;
        }

        inputStream = this.getClass().getResourceAsStream(resourcePath);
        dataStream = new DataInputStream(inputStream);
        String line = null;
        try {
            // Each loop pass reads one source line. That line may span several display lines and
            // pages once wrapLine splits it.
            while (dataStream.available() > 0) {
                // format 3 is read as plain two-byte text lines
                if(Settings.fileFormat != 3){
                    line = dataStream.readUTF();
                }else{
                    line = readLine(inputStream);
                }
                if (line != null) {
                    currentLine = line;
                    // The first line creates page 0. lineIndex always points at the last filled
                    // slot of the last page, and wrapLine may advance it or start a new page.
                    if (pages.size() == 0) {
                        String[] page = new String[linesPerPage];
                        page[0] = currentLine.trim();
                        pages.insertElementAt(page, 0);
                        wrapLine(0, 0);
                        continue;
                    }
                    String[] page = (String[]) pages.elementAt(pages.size() - 1);
                    // While the last page has a free slot, the line goes into the next slot.
                    // Otherwise a fresh page is started below.
                    if (lineIndex < (linesPerPage - 1)) {
                        lineIndex++;
                        page[lineIndex] = currentLine.trim();
                        pages.setElementAt(page, pages.size() - 1);
                        wrapLine(pages.size() - 1, lineIndex);
                        continue;
                    }
                    lineIndex = 0;
                    page = new String[linesPerPage];
                    page[lineIndex] = currentLine.trim();
                    pages.insertElementAt(page, pages.size());
                    wrapLine(pages.size() - 1, lineIndex);
                }
            }
            dataStream.close();
            // Right-to-left text is justified with kashidas. The pass runs twice, so a line can be
            // stretched again with the space left after the first pass.
            if (direction == 1) {
                int i = 0;
                while (i < 2) {
                    justifyLines();
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads one line of two-byte characters, swapping the bytes of each pair before decoding
    private static String readLine(InputStream i) {
        String txtString = "";
        byte b[] = new byte[2];
        char ch = ' ';
        ByteArrayInputStream byti;
        DataInputStream dyti;
        try {
            // Reading also stops when the stream reports no more available bytes, so the last line
            // needs no line terminator.
            do {
                i.read(b);
                byte c = b[0];
                b[0] = b[1];
                b[1] = c;
                byti = new ByteArrayInputStream(b);
                dyti = new DataInputStream(byti);
                ch = dyti.readChar();
                dyti.reset();
                // Only a CR immediately followed by LF ends the line; neither character is kept.
                // If CR is followed by anything else, the CR is dropped and the following
                // character is appended.
                if (ch == (char) 13) {
                    i.read(b);
                    byte d = b[0];
                    b[0] = b[1];
                    b[1] = d;
                    byti = new ByteArrayInputStream(b);
                    dyti = new DataInputStream(byti);
                    ch = dyti.readChar();
                    if (ch == (char) 10) {
                        break;
                    } else {
                        txtString += ch;
                        continue;
                    }

                } else {
                    txtString += ch;
                }
            } while (i.available() > 0);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }

        return txtString;
    }

    /**
     * Release resources
     */
    private void releaseResources() {
        backCommand = null;
        nextOffImage = null;
        nextOnImage = null;
        prevOffImage = null;
        prevOnImage = null;
        footerImage = null;
        resourcePath = null;
        headerImage = null;
        System.gc();
    }

    /**
     * Paint the screen
     *
     * @param g The graphics object
     */
    public final void paint(Graphics g) {
        g.setColor(0, 0, 0);
        g.drawImage(headerImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The page is drawn only when the index exists, so paint also works if no text has been
        // set yet.
        if (pageIndex < pages.size()) {
            drawPage(g);
        }
        drawControls(g);
    }

    /**
     * Draw the controls at the bottom of the screen
     *
     * @param g The graphics object
     */
    private void drawControls(Graphics g) {
        g.setFont(font);
        int pgSize = pages.size();
        g.setColor(255, 255, 255);
        g.drawImage(footerImage, 0, headerImage.getHeight() - footerImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        if (pgSize > 1) {
            // On the last page only the previous arrow is lit. On the first page only the next
            // arrow is lit. Pages in between light both. The label shows total-current.
            if (pageIndex + 1 == pgSize) {
                if (direction == 0) {
                    g.drawImage(prevOnImage, getWidth() / 2 - (prevOnImage.getWidth() + 27), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                    g.drawString((pgSize + "-" + (pageIndex + 1)), (getWidth() / 2), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 3, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(nextOffImage, getWidth() / 2 + 27, headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(nextOnImage, getWidth() / 2 + 27, headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                    g.drawString((toArabicDigits(pgSize) + "-" + toArabicDigits(pageIndex + 1)), (getWidth() / 2), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 3, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(prevOffImage, getWidth() / 2 - (prevOnImage.getWidth() + 27), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                }
            } else if ((pageIndex + 1) == 1) {
                if (direction == 0) {
                    g.drawImage(nextOnImage, getWidth() / 2 + 27, headerImage.getHeight() - prevOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                    g.drawString((pgSize + "-" + (pageIndex + 1)), (getWidth() / 2), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 3, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(prevOffImage, getWidth() / 2 - (prevOnImage.getWidth() + 27), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(prevOnImage, getWidth() / 2 - (prevOnImage.getWidth() + 27), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                    g.drawString((toArabicDigits(pgSize) + "-" + toArabicDigits(pageIndex + 1)), (getWidth() / 2), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 3, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(nextOffImage, getWidth() / 2 + 27, headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                }
            } else {
                if (direction == 0) {
                    g.drawImage(nextOnImage, getWidth() / 2 + 27, headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                    g.drawString((pgSize + "-" + (pageIndex + 1)), (getWidth() / 2), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 3, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(prevOnImage, getWidth() / 2 - (prevOnImage.getWidth() + 27), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawImage(nextOnImage, getWidth() / 2 + 27, headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                    g.drawString((toArabicDigits(pgSize) + "-" + toArabicDigits(pageIndex + 1)), (getWidth() / 2), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 3, Graphics.HCENTER | Graphics.TOP);
                    g.drawImage(prevOnImage, getWidth() / 2 - (prevOnImage.getWidth() + 27), headerImage.getHeight() - nextOnImage.getHeight() - 2 + 2, Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Wrap a line
     *
     * @param currentPage_Index The current page index
     * @param currentLine_Index The current line index
     */
    private void wrapLine(int currentPage_Index, int currentLine_Index) {
        // A line narrower than viewWidth - 5, or a single word that has nowhere to be cut, is
        // recorded in kashidaLines/kashidaPages as not to be justified. These records are added in
        // page and line order, which justifyLines depends on.
        try {
            String[] page = (String[]) pages.elementAt(currentPage_Index);
            if (font.stringWidth(page[currentLine_Index]) < (viewWidth - 5)
                    || page[currentLine_Index].trim().indexOf(' ') < 0) {
                kashidaLines.addElement(String.valueOf(currentLine_Index));
                kashidaPages.addElement(String.valueOf(currentPage_Index));
            } else {
                String theRemoval = "";
                // The last word, together with its leading space, is moved off the end of the line
                // until the rest fits or only its first word is left, which stays even if wider.
                // The removed words keep their order in theRemoval.
                while (font.stringWidth(page[currentLine_Index]) >= (viewWidth - 5)
                        && page[currentLine_Index].lastIndexOf(' ') > 0) {
                    String pre = theRemoval;
                    theRemoval = page[currentLine_Index].substring(page[currentLine_Index].lastIndexOf(' '));
                    theRemoval = theRemoval + pre;
                    page[currentLine_Index] = page[currentLine_Index].substring(0, page[currentLine_Index].lastIndexOf(' '));

                    // For left-to-right text, if the shortened line ends in the word "a" or "an",
                    // one more word is moved down with it.
                    if (direction == 0) {
                        if (page[currentLine_Index].endsWith(" a") || page[currentLine_Index].endsWith(" an")) {
                            pre = theRemoval;
                            theRemoval = page[currentLine_Index].substring(page[currentLine_Index].lastIndexOf(' '));
                            theRemoval = theRemoval + pre;
                            page[currentLine_Index] = page[currentLine_Index].substring(0, page[currentLine_Index].lastIndexOf(' '));
                        }
                    }
                }
                // The overflow becomes the next line of the same page if a slot is left. Otherwise
                // it becomes line 0 of a new page inserted directly after this one. The call then
                // recurses so the overflow is wrapped in turn.
                if ((currentLine_Index + 1) < linesPerPage) {
                    page[currentLine_Index + 1] = theRemoval;
                    lineIndex++;
                    wrapLine(currentPage_Index, currentLine_Index + 1);
                } else {
                    page = new String[linesPerPage];
                    page[0] = theRemoval;
                    pages.insertElementAt(page, currentPage_Index + 1);
                    lineIndex = 0;
                    wrapLine(currentPage_Index + 1, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * KeyReleased event
     *
     * @param keyCode The key code
     */
    public final void keyReleased(int keyCode) {
        switch (this.getGameAction(keyCode)) {
            case Canvas.RIGHT:
                // In right-to-left mode RIGHT moves back a page and LEFT moves forward. The index
                // is kept within 0 to pages.size() - 1.
                if (direction == 1) {
                    if (0 < pageIndex) {
                        pageIndex--;
                    }
                } else {
                    if (pageIndex < (pages.size() - 1)) {
                        pageIndex++;
                    }
                }
                repaint();
                break;
            case Canvas.LEFT:
                if (direction == 1) {
                    if (pageIndex < (pages.size() - 1)) {
                        pageIndex++;
                    }
                } else {
                    if (0 < pageIndex) {
                        pageIndex--;
                    }
                }
                repaint();
                break;
            default:
                break;
        }
    }

    /**
     * Justify all the lines in each page
     */
    private void justifyLines() {
        int count = 0;
        int current = 0;
        for (int i = 0; i < pages.size(); i++) {
            String[] page = (String[]) pages.elementAt(i);
            int j = 0;
            while (j < page.length) {
                // Pages are filled from slot 0 upward, so the first null slot ends that page.
                if (page[j] == null) {
                    break;
                }
                // count and current always advance together, so they index the same recorded
                // page/line pair. Lines matching the next pair are left unjustified, and every
                // other non-null line is stretched.
                if (j == Integer.parseInt("" + kashidaLines.elementAt(count))
                        && i == Integer.parseInt("" + kashidaPages.elementAt(current))) {
                    count++;
                    current++;
                } else {
                    page[j] = justifyLine(page[j].trim());
                }
                j++;
            }

            pages.setElementAt(page, i);
        }
    }

    /**
     * Justify a line
     *
     * @param line The current line
     * @return The justified line
     */
    private String justifyLine(String line) {
        if (line != null) {
            int remainedSpace;
            int count = 0;
            int kashidaIndex = 0;
            // Kashidas are added only if at least one fits. Example: viewWidth 128, line width
            // 100, kashidaWidth 4 gives (124 - 104) / 4 = 5 kashidas.
            if ((viewWidth - 4) >= (font.stringWidth(line) + kashidaWidth)) {
                // number of kashidas that fit into the remaining width
                charOffset = 0;
                Vector positions = findKashidaPositions(line.trim());
                remainedSpace = (viewWidth - 4) - (font.stringWidth(line) + kashidaWidth);
                remainedSpace = remainedSpace / kashidaWidth;
                char[] chars = new char[line.length() + remainedSpace];
                for (int i2 = 0; i2 < line.length(); i2++) {
                    // A kashida is inserted before the character at the recorded index, which
                    // means it follows a joining letter.
                    if (remainedSpace > 0 && kashidaIndex < kashidaCount && i2 == Integer.parseInt("" + positions.elementAt(kashidaIndex))) {
                        kashidaIndex++;
                        chars[count++] = '\u0640';
                        remainedSpace--;
                    }
                    chars[count++] = line.charAt(i2);
                }
                line = "";
                for (int i2 = 0; i2 < chars.length; i2++) {
                    line = line + chars[i2];
                }
            }
            return line.trim();
        } else {
            return null;
        }
    }

    /**
     * Find the positions of kashida
     * @param line The line to scan
     * @return The positions where a kashida may be inserted
     */
    private Vector findKashidaPositions(String line) {
        Vector result = new Vector();
        line = ArabicShaper.shape(line);
        char[] str = new char[line.length()];
        line.getChars(0, line.length(), str, 0);
        int type = -1;
        for (int i = 0; i < str.length; i++) {
            type = classifyChar(str[i]);
            if (type == 1) {
                // The index is one past the letter, so the kashida goes after it. charOffset is
                // added because each lam alif ligature in the shaped text stands for two
                // characters of the unshaped line, which shifts later positions by one per
                // ligature.
                result.addElement("" + (i + charOffset + 1));
            }
        }
        // kashidaCount bounds how many entries justifyLine reads from the returned vector.
        kashidaCount = result.size();
        return result;
    }

    /**
     * Classify a char of the shaped line
     * @param c The char to classify
     * @return The char type
     * 0-> normal character
     * 1-> allowed character that can be followed by kashida
     * 2-> lam alif
     */
    private int classifyChar(char c) {
        // initial and medial forms of the joining letters
        char[] joiningForms = {
            '\uFE91', '\uFE92', '\uFE97', '\uFE98',
            '\uFE9B', '\uFE9C', '\uFE9F', '\uFEA0',
            '\uFEA3', '\uFEA4', '\uFEA7', '\uFEA8',
            '\uFEB3', '\uFEB4', '\uFEB7', '\uFEB8',
            '\uFEBB', '\uFEBC', '\uFEBF', '\uFEC0',
            '\uFEC3', '\uFEC4', '\uFEC7', '\uFEC8',
            '\uFECB', '\uFECC', '\uFECF', '\uFED0',
            '\uFED3', '\uFED4', '\uFED7', '\uFED8',
            '\uFEDB', '\uFEDC', '\uFEDF', '\uFEE0',
            '\uFEE3', '\uFEE4', '\uFEE7', '\uFEE8',
            '\uFEEB', '\uFEEC'
        };

        // lam alif ligatures
        char[] lamAlif = {'\uFEF7', '\uFEF8',
            '\uFEFB', '\uFEFC',
            '\uFEF9', '\uFEFA',
            '\uFEF5', '\uFEF6'
        };
        for (int i = 0; i < joiningForms.length; i++) {
            if (c == joiningForms[i]) {
                return 1;
            }
        }
        for (int a = 0; a < lamAlif.length; a++) {
            if (c == lamAlif[a]) {
                // Counting ligatures here is a side effect that findKashidaPositions relies on for
                // position correction.
                charOffset++;
                return 2;
            }
        }

        return 0;
    }

    /**
     * Draw the current page
     * @param g The graphics object
     */
    private void drawPage(Graphics g) {
        g.setFont(font);
        int y = font.getHeight() / 2;
        String[] p = (String[]) pages.elementAt(pageIndex);
        for (int i = 0; i < p.length; i++) {
            if (p[i] != null) {
                if (direction == 0) {
                    g.drawString(p[i], 3, y + (i * font.getHeight()), Graphics.LEFT | Graphics.TOP);
                } else if (direction == 1) {
                    g.drawString(p[i], getWidth() - 3, y + (i * font.getHeight()), Graphics.RIGHT | Graphics.TOP);
                }
            }
        }
    }

    /**
     * Convert a number to its Arabic digits representation
     * @param x The number to convert
     * @return The number written with Arabic-Indic digits
     */
    private static String toArabicDigits(int x) {
        String s = x + "";
        String s2 = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) <= '9' && s.charAt(i) >= '0') {
                int j = s.charAt(i) - '0';
                // 1632 is the Arabic-Indic digit zero, so 12 becomes the two characters U+0661
                // U+0662. Characters that are not digits, such as a minus sign, are dropped.
                s2 = s2 + (char) (1632 + j);
            }
        }
        return s2;
    }

    public final void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            // Images and the header are cleared here, so this screen cannot be painted again after
            // going back. A new setText would fail without reloading the images.
            releaseResources();
            GreetingCards.display.setCurrent(parentScreen);
        }
    }
}
