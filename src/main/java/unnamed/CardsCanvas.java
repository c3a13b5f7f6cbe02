/*
 * Runs the card-browsing screens: a festival list read from a bundled descriptor, then a
 * per-festival list of picture-SMS cards with thumbnails, from which a card is previewed or handed
 * to an SMS composer. Every list built here sends its commands back to the single commandAction
 * below, which tells lists apart by command identity and by each list's listTag string. The canvas
 * also keeps a cell cursor over a grid of totalCount cells: key handlers update currentCell,
 * rowIndex, columnIndex, scrollOffset and pageIndex together, and paint draws the frame and
 * thumbnails from them. Static fields (currentCell, backgroundImage, helpNavigator and the card
 * vectors) are shared by every instance and by the inner ScheduleList, the settings menu for
 * language choice and the sending schedule. The two-argument constructor must run before any list
 * is shown, since it builds the commands and loads the images.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import main.GreetingCards;

public final class CardsCanvas extends Canvas implements CommandListener
{
    /**
     * Pixel offset of the grid's first cell; in the mirrored layout originX is measured in from
     * the right edge instead of the left.
     */
    public static int originX;
    public static int originY;

    /**
     * 1-based index of the selected grid cell, static so every instance shares it; showCardList
     * and the help thread also read it as a mode, acting only on the values 1 and 3.
     */
    public static int currentCell;
    public static HelpNavigator helpNavigator;

    /**
     * Drawing direction: paint mirrors x positions from the right edge only when this is 1, while
     * keyPressed swaps the left and right moves for any value other than 0.
     */
    public int layoutMode;
    /**
     * Number of picture-SMS entries read by loadSmsCards; loadThumbs uses it as the loop bound for
     * both thumbnail sources.
     */
    public int smsCount;
    /**
     * 0-based index of the first cell in the top visible row, kept a multiple of columns;
     * paintCells starts drawing from it.
     */
    public int scrollOffset;

    public int languageChoice;
    public ImageListCanvas currentList;
    public Alert alert;

    private Command okCommand;
    private Command reloadCommand;
    private Command backCommand;
    private Command exitPromptCommand;
    private Command confirmCommand;
    private Command saveCommand;
    private Command cancelCommand;
    private Command settingsCommand;
    private Command helpCommand;
    private Command aboutCommand;
    private Command exitCommand;
    private Command previewBackCommand;
    private Command sendCommand;
    private Command skipCommand;
    public static Image backgroundImage;
    private Image frameImage;

    private int columns;
    private int rows;
    private int visibleRows;
    /**
     * Absolute row of the cursor in the whole grid (0 to rows-1), unlike rowIndex, which counts
     * rows within the visible window of visibleRows rows.
     */
    private int pageIndex;

    /**
     * Cursor column and row inside the visible window; paint multiplies them by cellWidth and
     * cellHeight to place the frame.
     */
    private int columnIndex;
    private int rowIndex;
    private int cellWidth;
    private int cellHeight;

    /**
     * Number of grid cells; while it is 0, keyPressed ignores the four move keys.
     */
    private int totalCount;
    /**
     * Per-cell images: paintCells draws each top image and places the bottom image directly under
     * it, offset by the top image's height.
     */
    private Vector topThumbs;
    public static Vector bottomThumbs;
    public static Vector festivalCards;
    public static Vector smsCards;
    private ImageListCanvas cardList;
    /**
     * When set, paintCells stops a row after drawing the cell at index totalCount-1.
     */
    private boolean partialLastRow;
    /**
     * Screen that backCommand restores; it is cleared after use, so a second back shows null.
     */
    private Displayable backScreen;
    private Vector festivals;
    public ImageListCanvas festivalList;
    /**
     * Screen that previewBackCommand restores and then clears.
     */
    public  Displayable previousScreen;

    /**
     * Only clears references; commands and images stay unset, since the two-argument constructor
     * is the one that prepares them.
     */
    public CardsCanvas()
    {
        topThumbs = null;
        cardList = null;
        backScreen = null;
        previousScreen = null;
    }

    /**
     * Resets the shared smsCards vector, runs initState, which also sets the static currentCell to
     * 3, and builds each command with a label from GreetingCards.language. okCommand and
     * confirmCommand share a label but are separate objects, and commandAction compares commands
     * by identity, so they never stand in for each other.
     */
    public CardsCanvas(int layout, int padding)
    {
        topThumbs = null;
        cardList = null;
        backScreen = null;
        previousScreen = null;
        smsCards = new Vector();
        initState();
        okCommand = new Command(GreetingCards.language.getString(34), Command.SCREEN, 0);
        reloadCommand = new Command(GreetingCards.language.getString(41), Command.BACK, 0);
        confirmCommand = new Command(GreetingCards.language.getString(34), Command.SCREEN, 0);
        saveCommand = new Command(GreetingCards.language.getString(1), Command.SCREEN, 0);
        cancelCommand = new Command(GreetingCards.language.getString(2), Command.CANCEL, 0);
        helpCommand = new Command(GreetingCards.language.getString(32), Command.SCREEN, 2);
        aboutCommand = new Command(GreetingCards.language.getString(31), Command.SCREEN, 3);
        exitPromptCommand = new Command(GreetingCards.language.getString(30), Command.EXIT, 0);
        // Only the settings label is chosen here by language, with a literal string for language 0
        // and English for every other language, rather than read from the string table.
        if(LanguageStore.selectedLanguage == 0)
            settingsCommand = new Command("\u0636\u0628\u0637", Command.SCREEN, 1);
        else
            settingsCommand = new Command("Settings", Command.SCREEN, 1);
        sendCommand = new Command(GreetingCards.language.getString(17), Command.SCREEN, 1);
        setCommandListener(this);
    }

    /**
     * Order matters: showFestivals builds its list from the festivals vector that loadFestivals
     * has just replaced.
     */
    public final void refreshFestivals()
    {
        loadFestivals();
        showFestivals();
    }

    /**
     * Reads "/festivals_desc": a first UTF string holding a decimal count, then two UTF strings
     * per festival, one per language. Language 0 keeps the first and skips the second, language 1
     * skips the first and keeps the second, so the stream stays aligned in both cases.
     */
    private void loadFestivals()
    {
        festivals = new Vector();
        InputStream inputStream = null;
        DataInputStream dataInput = null;
        try
        {
            System.out.println("curren cell=" + currentCell);
            inputStream = getClass().getResourceAsStream("/festivals_desc");
            dataInput = new DataInputStream(inputStream);
            int count = 0;
            // The count is stored as text and parsed, for example "12" gives twelve entries.
            count = Integer.parseInt(dataInput.readUTF());
            for(int i = 0; i < count; i++)
            {
                CardTemplate festival = new CardTemplate();
                if(LanguageStore.selectedLanguage == 0)
                {
                    festival.description = dataInput.readUTF();
                    dataInput.readUTF();
                } else
                if(LanguageStore.selectedLanguage == 1)
                {
                    dataInput.readUTF();
                    festival.description = dataInput.readUTF();
                }
                festivals.addElement(festival);
            }
            // Drops spare capacity, since these screens watch free memory closely.
            festivals.trimToSize();
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // Closing the DataInputStream also closes the resource stream it wraps.
                if(dataInput != null)
                    dataInput.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void showFestivals()
    {
        System.out.println("in displayfestivalslist");
        // wait for free memory, running the garbage collector once
        boolean gcTriggered = true;
        // If free memory stays under 10000 bytes, this gives up after 20 naps of 500 ms, about ten
        // seconds, and builds the list anyway.
        for(int waitCount = 0; Runtime.getRuntime().freeMemory() < 10000L && waitCount < 20; waitCount++)
        {
            if(gcTriggered)
            {
                System.gc();
                gcTriggered = false;
            }
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }

        if(LanguageStore.selectedLanguage == 0)
        {
            // The last argument differs by language, 0 for language 0 and 1 otherwise, while the
            // title stays the same.
            festivalList = new ImageListCanvas(0, backgroundImage, festivals, 0);
            festivalList.setTitle("Cards");
        } else
        {
            festivalList = new ImageListCanvas(0, backgroundImage, festivals, 1);
            festivalList.setTitle("Cards");
        }
        festivalList.addCommand(exitPromptCommand);
        festivalList.addCommand(okCommand);
        festivalList.addCommand(aboutCommand);
        festivalList.addCommand(settingsCommand);
        // commandAction matches this tag so that OK on the festival list opens that festival's SMS
        // cards.
        festivalList.listTag = "GraphicsList_Festivals";
        festivalList.setCommandListener(this);
        GreetingCards.display.setCurrent(festivalList);
    }

    private void initState()
    {
        // Value 3 makes showCardList tag its list "GraphicsList_Cell_3" and makes help open the
        // picture-SMS topic.
        currentCell = 3;
        pageIndex = 0;
        partialLastRow = false;
        loadBackground();
        try
        {
            // If loading fails, frameImage stays null.
            frameImage = Image.createImage("/frame.png");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Static because backgroundImage is static and shared by every list built here and by
     * ScheduleList.
     */
    private static void loadBackground()
    {
        try
        {
            backgroundImage = Image.createImage("/bg_240.png");
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Order matters: loadSmsCards sets smsCount and fills smsCards, loadThumbs attaches images
     * using both, and showCardList displays the result.
     */
    private void showSmsCards()
    {
        loadSmsCards();
        loadThumbs(1);
        showCardList(1);
    }

    /**
     * Reads "/PICSMS/desc_" plus the festival list's top index, for example index 2 gives
     * "/PICSMS/desc_2". After a decimal count string, each entry has three language strings, then
     * a category and a thumbnail name. Every language branch reads all three language strings, so
     * the stream stays aligned.
     */
    private void loadSmsCards()
    {
        smsCards = null;
        System.out.println("in read sms cards");
        smsCards = new Vector();
        InputStream inputStream = null;
        DataInputStream dataInput = null;
        // Dropping the previous list here lets its images be collected before new thumbnails load.
        cardList = null;
        try
        {
            // Needs festivalList, so showFestivals must already have run.
            System.out.println("get selected imdex" + festivalList.getTopIndex());
            inputStream = getClass().getResourceAsStream("/PICSMS/desc_" + festivalList.getTopIndex());
            dataInput = new DataInputStream(inputStream);
            smsCount = 0;
            smsCount = Integer.parseInt(dataInput.readUTF());
            System.out.println("sms cards" + smsCount);
            for(int i = 0; i < smsCount; i++)
            {
                CardTemplate sms = new CardTemplate();
                if(LanguageStore.selectedLanguage == 0)
                {
                    sms.description = dataInput.readUTF();
                    dataInput.readUTF();
                    dataInput.readUTF();
                } else
                if(LanguageStore.selectedLanguage == 1)
                {
                    dataInput.readUTF();
                    sms.description = dataInput.readUTF();
                    dataInput.readUTF();
                } else
                if(LanguageStore.selectedLanguage == 2)
                {
                    dataInput.readUTF();
                    dataInput.readUTF();
                    sms.description = dataInput.readUTF();
                }
                // The category holds the name of the full-size image, and name holds the thumbnail
                // file that loadThumbs opens.
                sms.category = dataInput.readUTF();
                System.out.println("sms actual image name:" + sms.category);
                sms.name = dataInput.readUTF();
                System.out.println("sms thumn name:" + sms.name);
                smsCards.addElement(sms);
            }

            smsCards.trimToSize();
        }
        catch(Exception ex)
        {
            // A missing or short descriptor keeps the cards read so far, and their count.
            ex.printStackTrace();
            smsCount = smsCards.size();
        }
        finally
        {
            try
            {
                if(dataInput != null)
                    dataInput.close();
            }
            catch(IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Choice 0 fills festivalCards from "/cards/thumb/", any other choice fills smsCards from
     * "/PICSMS/Thumbs/", and both loops stop at smsCount. An exception ends the loop, so later
     * entries keep no image.
     */
    private void loadThumbs(int choice)
    {
        try
        {
            // The wait budget and the single garbage collection are shared by the whole call, so
            // low memory adds at most 10 naps of 500 ms, about five seconds, however many
            // thumbnails there are.
            boolean gcTriggered = true;
            int waitCount = 0;
            for(int i = 0; i < smsCount; i++)
            {
                for(; Runtime.getRuntime().freeMemory() < 15000L && waitCount < 10; waitCount++)
                {
                    if(gcTriggered)
                    {
                        System.gc();
                        gcTriggered = false;
                    }
                    try
                    {
                        Thread.sleep(500L);
                    }
                    catch(InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }

                if(choice == 0)
                {
                    CardTemplate card = (CardTemplate)festivalCards.elementAt(i);
                    card.image = Image.createImage("/cards/thumb/" + card.name);
                } else
                {
                    CardTemplate psms = (CardTemplate)smsCards.elementAt(i);
                    System.out.println("/PICSMS/Thumbs/" + psms.name);
                    psms.image = Image.createImage("/PICSMS/Thumbs/" + psms.name);
                }
            }

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Waits for memory as showFestivals does, but with a 15000-byte threshold, then builds the
     * list for festivalCards (choice 0) or smsCards. The final ImageListCanvas argument is 1 when
     * layoutMode is 0, otherwise 0.
     */
    private void showCardList(int choie)
    {
        boolean gcTriggered = true;
        for(int waitCount = 0; Runtime.getRuntime().freeMemory() < 15000L && waitCount < 20; waitCount++)
        {
            if(gcTriggered)
            {
                System.gc();
                gcTriggered = false;
            }
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }

        cardList = null;
        if(layoutMode == 0)
            if(choie == 0)
                cardList = new ImageListCanvas(backgroundImage, festivalCards, 1);
            else
                cardList = new ImageListCanvas(backgroundImage, smsCards, 1);
        else
        if(choie == 0)
            cardList = new ImageListCanvas(backgroundImage, festivalCards, 0);
        else
            cardList = new ImageListCanvas(backgroundImage, smsCards, 0);
        // OK is added only when currentCell is 1 or 3.
        if(currentCell == 1)
            cardList.addCommand(okCommand);
        if(currentCell == 3)
        {
            cardList.addCommand(okCommand);
            cardList.listTag = "GraphicsList_Cell_3";
        }
        cardList.setTitle("Cards");
        cardList.addCommand(reloadCommand);
        cardList.addCommand(aboutCommand);
        cardList.addCommand(helpCommand);
        cardList.addCommand(exitPromptCommand);
        cardList.addCommand(sendCommand);
        cardList.setCommandListener(this);
        // Set after the currentCell check, so choice 0 overrides "GraphicsList_Cell_3". For
        // example, currentCell 3 with choice 1 keeps Cell_3, and OK then opens the picture-SMS
        // preview.
        if(choie == 0)
            cardList.listTag = "GraphicsList_Cell_1";
        GreetingCards.display.setCurrent(cardList);
    }

    /**
     * A held key repeats the same action as a single press.
     */
    public final void keyRepeated(int keyCode)
    {
        keyPressed(keyCode);
    }

    public final void keyPressed(int keyCode)
    {
        // Until the grid holds cards the arrows have nothing to move over.
        if(totalCount == 0 && keyCode >= -4 && keyCode <= -1)
            return;
        // Codes -1 to -4 move up, down, left and right, and -5 leaves this canvas for a freshly
        // read festival list.
        switch(keyCode)
        {
        case -5:
            loadFestivals();
            showFestivals();
            break;

        // left and right are swapped in the mirrored layout
        case -4:
            if(layoutMode == 0)
                moveRight();
            else
                moveLeft();
            repaint();
            break;

        case -3:
            if(layoutMode == 0)
                moveLeft();
            else
                moveRight();
            repaint();
            break;

        case -2:
            moveDown();
            repaint();
            break;

        case -1:
            moveUp();
            repaint();
            break;

        default:
            break;
        }
        // Codes -6 and -7 only repaint, and every other code does nothing more.
        if(keyCode == -6)
        {
            repaint();
            return;
        }
        if(keyCode == -7)
        {
            repaint();
            return;
        } else
        {
            return;
        }
    }

    /**
     * Mirror of moveRight. From cell 1 it wraps to the last cell and scrolls to the final window.
     * For example, totalCount 10, columns 3, rows 4 and visibleRows 2 give columnIndex 0, rowIndex
     * 1, scrollOffset 6 and pageIndex 3, so cell 10 sits at the start of the lower visible row.
     */
    private void moveLeft()
    {
        if(currentCell == 1)
        {
            if(totalCount % columns != 0)
                columnIndex = totalCount % columns - 1;
            else
                columnIndex = columns - 1;
            rowIndex = visibleRows - 1;
            scrollOffset = (rows - visibleRows) * columns;
            currentCell = totalCount;
            pageIndex = rows - 1;
            return;
        }
        // At the window's top-left corner, scrolls up one row and puts the cursor in the last
        // column, which holds the previous cell.
        if(columnIndex == 0 && rowIndex == 0)
        {
            currentCell--;
            scrollOffset -= columns;
            rowIndex = 0;
            columnIndex = columns - 1;
            pageIndex--;
            return;
        }
        // With 1-based cells, a remainder of 1 means the first column; for example, with 3 columns
        // cell 4 steps back to cell 3 at the end of the row above.
        if(currentCell % columns == 1)
        {
            rowIndex--;
            columnIndex = columns - 1;
            currentCell--;
            pageIndex--;
            return;
        } else
        {
            columnIndex--;
            currentCell--;
            return;
        }
    }

    /**
     * Steps to the next cell. From the last cell it wraps to cell 1 and resets the window to the
     * top.
     */
    private void moveRight()
    {
        if(currentCell == totalCount)
        {
            rowIndex = 0;
            pageIndex = 0;
            columnIndex = 0;
            currentCell = 1;
            scrollOffset = 0;
            return;
        }
        // True when the cursor is on the last cell of the visible window. For example, with 3
        // columns, 2 visible rows and scrollOffset 0, cell 6 gives 6 % 6 == 0, so the window
        // scrolls by one row and cell 7 opens the bottom row.
        if((currentCell - scrollOffset) % (visibleRows * columns) == 0)
        {
            columnIndex = 0;
            rowIndex = visibleRows - 1;
            currentCell++;
            scrollOffset += columns;
            pageIndex++;
            return;
        }
        // Last column but not the window's bottom row: moves to the first column of the next row
        // without scrolling.
        if(currentCell % columns == 0)
        {
            rowIndex++;
            columnIndex = 0;
            currentCell++;
            pageIndex++;
            return;
        } else
        {
            columnIndex++;
            currentCell++;
            return;
        }
    }

    /**
     * Moves one row down, keeping the column where it can. From the last absolute row it wraps to
     * the top of the same column; for example, rows 4, columns 3 and cell 11 give 11 - 9 = 2.
     */
    private void moveDown()
    {
        if(pageIndex == rows - 1)
        {
            rowIndex = 0;
            pageIndex = 0;
            scrollOffset = 0;
            currentCell -= (rows - 1) * columns;
            return;
        }
        // The cursor is on the window's bottom row, so the window scrolls by one row and rowIndex
        // stays where it is.
        if(rowIndex == visibleRows - 1)
        {
            pageIndex++;
            rowIndex = visibleRows - 1;
            scrollOffset += columns;
            // Fewer than a full row of cells remain, so the cursor lands on the last cell. For
            // example, totalCount 10, columns 3 and currentCell 8 give cell 10 and columnIndex 10
            // % 3 - 1 = 0.
            if(totalCount - currentCell < columns)
            {
                currentCell = totalCount;
                columnIndex = (totalCount % columns) - 1;
                return;
            } else
            {
                currentCell += columns;
                return;
            }
        }
        rowIndex++;
        pageIndex++;
        if(totalCount - currentCell < columns)
        {
            currentCell = totalCount;
            columnIndex = (totalCount % columns) - 1;
            return;
        } else
        {
            currentCell += columns;
            return;
        }
    }

    /**
     * Moves one row up. From the first row it wraps to the bottom, scrolling to the final window.
     */
    private void moveUp()
    {
        if(currentCell <= columns)
        {
            pageIndex = rows - 1;
            rowIndex = visibleRows - 1;
            scrollOffset = (rows - visibleRows) * columns;
            // With full rows only, the same column of the last row is exactly (rows-1) rows
            // further on.
            if(totalCount % columns == 0)
            {
                currentCell += (rows - 1) * columns;
                return;
            }
            // With a short last row, the cursor first goes to the second-to-last row, then forward
            // by a row or by the cells left. For example, totalCount 10, columns 3, rows 4 and
            // cell 2 give 8, then 8 + 2 = 10, with columnIndex 0.
            currentCell += (rows - 2) * columns;
            int remaining;
            if((remaining = totalCount - currentCell) > columns)
                currentCell += columns;
            else
                currentCell += remaining;
            columnIndex = (currentCell % columns) - 1;
            return;
        }
        // On the window's top row the window scrolls up instead of the cursor moving.
        if(rowIndex == 0)
        {
            pageIndex--;
            rowIndex = 0;
            scrollOffset -= columns;
            currentCell -= columns;
            return;
        } else
        {
            rowIndex--;
            pageIndex--;
            currentCell -= columns;
            return;
        }
    }

    /**
     * Draws in this order: background, then the selection frame, then the thumbnails.
     */
    public final void paint(Graphics graphics)
    {
        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // Mirrored x is the width minus the frame width, the column offset and originX; for
        // example, width 240, frame width 60, cellWidth 60, originX 0 and column 1 give x = 120.
        if(layoutMode == 1)
            graphics.drawImage(frameImage, getWidth() - (frameImage.getWidth() + cellWidth * columnIndex + originX), originY + cellHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
        else
            graphics.drawImage(frameImage, originX + cellWidth * columnIndex, originY + cellHeight * rowIndex, Graphics.TOP | Graphics.LEFT);
        paintCells(graphics);
    }

    /**
     * Draws visibleRows rows of columns cells each, starting at vector index scrollOffset. The
     * local currentCell is a 0-based vector index that hides the 1-based static field of the same
     * name.
     */
    private void paintCells(Graphics graphics)
    {
        int currentRow = scrollOffset;
        for(int row = 0; row < visibleRows; row++)
        {
            int colCount = 0;
            for(int currentCell = currentRow; colCount < columns; currentCell++)
            {
                if(layoutMode == 0)
                {
                    graphics.drawImage((Image)topThumbs.elementAt(currentCell), originX + cellWidth * colCount, originY + cellHeight * row, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage((Image)bottomThumbs.elementAt(currentCell), originX + cellWidth * colCount, originY + cellHeight * row + ((Image)topThumbs.elementAt(currentCell)).getHeight(), Graphics.TOP | Graphics.LEFT);
                } else
                {
                    graphics.drawImage((Image)topThumbs.elementAt(currentCell), getWidth() - (frameImage.getWidth() + cellWidth * colCount + originX), originY + cellHeight * row, Graphics.TOP | Graphics.LEFT);
                    graphics.drawImage((Image)bottomThumbs.elementAt(currentCell), getWidth() - (frameImage.getWidth() + cellWidth * colCount + originX), originY + cellHeight * row + ((Image)topThumbs.elementAt(currentCell)).getHeight(), Graphics.TOP | Graphics.LEFT);
                }
                colCount++;
                // Stops the inner loop at the last stored cell so a short final row draws only the
                // cells it has.
                if(partialLastRow && currentCell + 1 == totalCount)
                    break;
            }

            currentRow += columns;
        }

    }

    private void openPreview()
    {
        // Opens the card viewer on the selected card and festival in "Cards" mode; openPsmsPreview
        // differs only in the "PSMS" mode and the title.
        GreetingCards.display.setCurrent(new CardCanvas(cardList, cardList.getTopIndex(), festivalList.getTopIndex(), "Cards"));
    }

    private void openPsmsPreview()
    {
        CardCanvas view = new CardCanvas(cardList, cardList.getTopIndex(), festivalList.getTopIndex(), "PSMS");
        view.setTitle("Cards");
        GreetingCards.display.setCurrent(view);
    }

    /**
     * Routes every command from this canvas, its lists and the wait alert. OK on a list is told
     * apart by listTag; the other commands are matched by identity against this instance's fields,
     * so a list built by another instance does not match.
     */
    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand && (displayable instanceof CardsCanvas))
        {
            refreshFestivals();
            return;
        }
        if(command == okCommand && (displayable instanceof ImageListCanvas))
        {
            ImageListCanvas list = (ImageListCanvas)displayable;
            if(list.listTag.equals("GraphicsList_Festivals"))
            {
                showSmsCards();
                return;
            }
            if(list.listTag.equals("GraphicsList_Cell_1"))
                openPreview();
            else
            if(list.listTag.equals("GraphicsList_Cell_3"))
                openPsmsPreview();
            return;
        }
        if(command == sendCommand)
        {
            System.out.println("in send ");
            openComposer();
            return;
        }
        // Reload from any list goes back to a freshly read festival list.
        if(command == reloadCommand && (displayable instanceof ImageListCanvas))
        {
            loadFestivals();
            showFestivals();
            return;
        }
        if(command == skipCommand)
            return;
        if(command == backCommand)
        {
            // Clearing backScreen keeps this screen from being held after it is shown.
            GreetingCards.display.setCurrent(backScreen);
            backScreen = null;
            return;
        }
        if(command == saveCommand)
        {
            // languageChoice values 4 to 7 map to languages 0 to 3; each branch sets the static
            // choice, persists it and reloads the string table.
            if(languageChoice == 4)
            {
                LanguageStore.selectedLanguage = 0;
                GreetingCards.language.saveSelectedLanguage(0);
                GreetingCards.language.loadLanguage(0);
            } else
            if(languageChoice == 5)
            {
                LanguageStore.selectedLanguage = 1;
                GreetingCards.language.saveSelectedLanguage(1);
                GreetingCards.language.loadLanguage(1);
            } else
            if(languageChoice == 6)
            {
                LanguageStore.selectedLanguage = 2;
                GreetingCards.language.saveSelectedLanguage(2);
                GreetingCards.language.loadLanguage(2);
            } else
            if(languageChoice == 7)
            {
                LanguageStore.selectedLanguage = 3;
                GreetingCards.language.saveSelectedLanguage(3);
                GreetingCards.language.loadLanguage(3);
                return;
            }
        } else
        {
            if(command == helpCommand && (displayable instanceof ImageListCanvas))
            {
                // The alert is shown first, then help is built on a separate thread, so
                // commandAction returns while the help content loads. The help screen's title is
                // chosen by currentCell.
                showWaitAlert();
                (new Thread() {
                    public final void run()
                    {
                        if(currentCell == 1)
                            helpNavigator.showHelp("Cards List", getCardList(CardsCanvas.this));
                        else
                        if(currentCell == 3)
                            helpNavigator.showHelp("Picture SMS_list", getCardList(CardsCanvas.this));
                    }
                }).start();
                return;
            }
            if(command == aboutCommand && (displayable instanceof ImageListCanvas))
                HelpNavigator.showAbout(displayable);
            else
            if(command == exitPromptCommand)
                helpNavigator.showConfirm(festivalList);
            else
            if(command == exitCommand)
                GreetingCards.instance.notifyDestroyed();
            else
            if(command == previewBackCommand)
            {
                GreetingCards.display.setCurrent(previousScreen);
                previousScreen = null;
            } else
            {
                if(command == sendCommand)
                {
                    openComposer();
                    return;
                }
                if(command == settingsCommand)
                {
                    System.out.println("in setting");
                    String title = null;
                    if(LanguageStore.selectedLanguage == 0)
                        title = "\u0636\u0628\u0637";
                    else
                        title = "Settings";
                    // Opens the settings menu; ScheduleList is an inner class, so it acts on this
                    // instance.
                    ScheduleList schedule = new ScheduleList(title);
                    GreetingCards.display.setCurrent(schedule);
                }
            }
        }
    }

    /**
     * Shows a localized please-wait alert, unless an alert is already current, so repeated help
     * requests do not stack alerts.
     */
    private void showWaitAlert()
    {
        Alert alert;
        if((GreetingCards.display.getCurrent() instanceof Alert))
            return;
        alert = new Alert(GreetingCards.language.getString(9));
        // An indefinite, continuously running gauge serves as a busy indicator with no progress
        // value.
        Gauge gauge = new Gauge(null, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        gauge.setLayout(Item.LAYOUT_DEFAULT);
        try
        {
            alert.setIndicator(gauge);
        }
        catch(IllegalArgumentException ex)
        {
            // MicroEmulator refuses every gauge as an alert indicator; the alert then has none.
        }
        alert.setString(GreetingCards.language.getString(9));
        // With a listener installed, the dismiss command from the timeout or the user is sent to
        // this empty handler instead of closing the alert, so the alert stays until another screen
        // replaces it.
        alert.setCommandListener(new CommandListener() {

            public final void commandAction(Command command, Displayable displayable)
            {
            }

        });
        GreetingCards.display.setCurrent(alert);
    }

    /**
     * Builds the picture path from the selected card's 1-based number. Festival 0 uses
     * "/PICSMS/rgc_psms_0N.bmp", and later festivals use "/PICSMS/0N_F.bmp"; for example, card
     * index 0 in festival 2 gives "/PICSMS/01_2.bmp". The "0" is literal, so card 10 gives "010".
     */
    private void openComposer()
    {
        String picName = "/PICSMS/rgc_psms_0" + (cardList.getTopIndex() + 1) + ".bmp";
        if(festivalList.getTopIndex() > 0)
        {
            picName = "/PICSMS/0" + (cardList.getTopIndex() + 1) + "_" + festivalList.getTopIndex() + ".bmp";
            System.out.println("0" + (cardList.getTopIndex() + 1) + "_" + festivalList.getTopIndex() + ".bmp");
        }
        SmsCardForm composer = new SmsCardForm(cardList, picName);
        GreetingCards.display.setCurrent(composer);
    }

    /**
     * Drops the lists, thumbnails, alert and frame so the garbage collector can reclaim them;
     * ScheduleList calls it through resetState before a new canvas takes over.
     */
    private void releaseResources()
    {
        currentList = null;
        cardList = null;
        topThumbs = null;
        bottomThumbs = null;
        alert = null;
        frameImage = null;
        System.gc();
    }

    /**
     * Static accessors that take the instance, giving ScheduleList and other code access to
     * private fields.
     */
    public static ImageListCanvas getCardList(CardsCanvas canvas)
    {
        return canvas.cardList;
    }

    /**
     * Returns the command it stored so a caller can use it in the same expression.
     */
    public static Command setReloadCommand(CardsCanvas canvas, Command command) {
        canvas.reloadCommand = command;
        return command;
    }

    public static Command getReloadCommand(CardsCanvas canvas) {
        return canvas.reloadCommand;
    }

    public static Command setConfirmCommand(CardsCanvas canvas, Command command) {
        canvas.confirmCommand = command;
        return command;
    }

    public static Command setBackCommand(CardsCanvas canvas, Command command) {
        canvas.backCommand = command;
        return command;
    }

    public static Command getConfirmCommand(CardsCanvas canvas) {
        return canvas.confirmCommand;
    }

    public static Command getBackCommand(CardsCanvas canvas) {
        return canvas.backCommand;
    }

    public static Command getSaveCommand(CardsCanvas canvas) {
        return canvas.saveCommand;
    }

    public static void resetState(CardsCanvas canvas) {
        canvas.releaseResources();
    }

    public static Command getCancelCommand(CardsCanvas canvas) {
        return canvas.cancelCommand;
    }

    /**
     * Runs once per class load; these statics are then shared by every instance until a
     * constructor or loader replaces them.
     */
    static
    {
        originX = 0;
        originY = 0;
        currentCell = 0;
        helpNavigator = new HelpNavigator();
        bottomThumbs = null;
        festivalCards = new Vector();
        smsCards = new Vector();
    }

    /**
     * Settings menu with two entries: language (index 0) and image-sending schedules (index 1).
     * Selecting either shows a two-item ImageListCanvas whose confirm command leads to the
     * language prompt or to the schedule toggle, depending on the index saved at selection. Save
     * and Cancel from the language prompt also arrive at this list's commandAction.
     */
    final class ScheduleList extends List implements CommandListener
    {

        /**
         * Settings entry chosen at selection time; the confirm command reads it later, after
         * another screen has been shown.
         */
        public int selectedIndex;
        public Displayable previous;
        /**
         * Language key, 4 or 5, stored by showLanguageAlert and acted on by the save command.
         */
        public int pendingAction;
        private final CardsCanvas owner;

        public ScheduleList(String title)
        {
            super(title, List.IMPLICIT);
            owner = CardsCanvas.this;
            selectedIndex = 0;
            append(GreetingCards.language.getString(33), null);
            if(LanguageStore.selectedLanguage == 0)
                append("\u062C\u062F\u0648\u0644\u0647 \u0645\u0648\u0627\u0639\u064A\u062F \u0627\u0644\u0625\u0631\u0633\u0627\u0644", null);
            else
                append("Image Sending Schedules", null);
            // Replaces the owner's reloadCommand; commandAction compares against the owner's
            // current field, so the back command here leads to SplashCanvas.cardsCanvas.
            setReloadCommand(CardsCanvas.this, new Command(GreetingCards.language.getString(41), Command.BACK, 0));
            addCommand(getReloadCommand(CardsCanvas.this));
            setCommandListener(this);
        }

        public final void commandAction(Command command, Displayable occasion)
        {
            if(command == List.SELECT_COMMAND)
            {
                selectedIndex = getSelectedIndex();
                Vector languages = new Vector();
                CardTemplate item1 = new CardTemplate();
                if(LanguageStore.selectedLanguage == 0)
                    item1.description = "\u062A\u0641\u0639\u064A\u0644 \u0627\u0644\u0643\u0644";
                else
                    item1.description = "Enable All";
                languages.addElement(item1);
                CardTemplate item2 = new CardTemplate();
                if(LanguageStore.selectedLanguage == 0)
                    item2.description = "\u0625\u0644\u063A\u0627\u0621 \u0627\u0644\u0643\u0644";
                else
                    item2.description = "Disable All";
                languages.addElement(item2);
                // The language item lists the languages in place of the schedule states.
                if(selectedIndex == 0)
                {
                    // Strings 4 and 5 are the keys that confirmLanguageChange later passes as
                    // languageKey, so list position 0 pairs with key 4 and position 1 with key 5.
                    item1.description = GreetingCards.language.getString(4);
                    item2.description = GreetingCards.language.getString(5);
                }
                if(owner.layoutMode == 0)
                    owner.currentList = new ImageListCanvas(0, backgroundImage, languages, 1);
                else
                    owner.currentList = new ImageListCanvas(0, backgroundImage, languages, 0);
                // New confirm and back commands are stored on the owner each time, and the
                // branches below compare against them through the getters.
                setConfirmCommand(owner, new Command(GreetingCards.language.getString(34), Command.SCREEN, 0));
                setBackCommand(owner, new Command(GreetingCards.language.getString(41), Command.BACK, 1));
                owner.currentList.addCommand(getConfirmCommand(owner));
                owner.currentList.addCommand(getBackCommand(owner));
                owner.currentList.setListener(this);
                owner.currentList.listTag = "GraphicsList_Language";
                GreetingCards.display.setCurrent(owner.currentList);
                return;
            }
            if(command == getReloadCommand(owner))
            {
                GreetingCards.display.setCurrent(SplashCanvas.cardsCanvas);
                return;
            }
            if(command == getBackCommand(owner))
            {
                GreetingCards.display.setCurrent(this);
                return;
            }
            if(command == getConfirmCommand(owner))
            {
                if(selectedIndex == 0)
                {
                    confirmLanguageChange();
                    return;
                } else
                {
                    toggleAllSchedules();
                    return;
                }
            } else
            if(command == getSaveCommand(owner))
            {
                if(pendingAction == 4)
                {
                    LanguageStore.selectedLanguage = 0;
                    GreetingCards.language.saveSelectedLanguage(0);
                    GreetingCards.language.loadLanguage(0);
                } else
                if(pendingAction == 5)
                {
                    LanguageStore.selectedLanguage = 1;
                    GreetingCards.language.saveSelectedLanguage(1);
                    GreetingCards.language.loadLanguage(1);
                }
                resetState(owner);
                if(LanguageStore.selectedLanguage == 0 || LanguageStore.selectedLanguage == 3)
                    SplashCanvas.cardsCanvas = new CardsCanvas(3, 1);
                else
                    SplashCanvas.cardsCanvas = new CardsCanvas(3, 0);
                String title = null;
                if(LanguageStore.selectedLanguage == 0)
                    title = "\u0636\u0628\u0637";
                else
                    title = "Settings";
                // owner.new binds the rebuilt list to this same owner, not to the canvas just
                // stored in SplashCanvas.cardsCanvas.
                GreetingCards.display.setCurrent(owner. new ScheduleList(title));
            } else
            if(command == getCancelCommand(owner))
                GreetingCards.display.setCurrent(this);
        }

        /**
         * Alarm alert that closes after 2000 ms; callers pass this list as the next screen, so it
         * returns here.
         */
        private Alert createAlert(String title, String message)
        {
            Alert alert = new Alert(title, message, null, AlertType.ALARM);
            alert.setTimeout(2000);
            return alert;
        }

        /**
         * Item 0 enables and item 1 disables all schedules, with a suspended value of 0 meaning
         * enabled and 1 meaning disabled. If the state already matches, only an informational
         * alert appears; otherwise the alarm manager is switched and the new value is saved.
         */
        private void toggleAllSchedules()
        {
            switch(owner.currentList.getTopIndex())
            {
            case 0:
                if(GreetingCards.alarmManager.suspended == 0)
                {
                    String message = null;
                    if(LanguageStore.selectedLanguage == 0)
                        message = "\u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u062D\u0627\u0644\u0649  \u0647\u0648 \u062A\u0641\u0639\u064A\u0644 \u0627\u0644\u062C\u062F\u0648\u0644";
                    else
                        message = "The current state is enable schedual";
                    GreetingCards.display.setCurrent(createAlert(GreetingCards.language.getString(15), message), this);
                } else
                {
                    GreetingCards.alarmManager.setEnabled(true);
                    saveScheduleState(0);
                    String message = null;
                    if(LanguageStore.selectedLanguage == 0)
                        message = "\u062A\u0645  \u062A\u0641\u0639\u064A\u0644 \u0627\u0644\u062C\u062F\u0648\u0644";
                    else
                        message = "All scheduals are enabled";
                    GreetingCards.display.setCurrent(createAlert(GreetingCards.language.getString(3), message), this);
                    break;
                }
                break;

            case 1:
                if(GreetingCards.alarmManager.suspended == 1)
                {
                    String message = null;
                    if(LanguageStore.selectedLanguage == 0)
                        message = "\u0627\u0644\u0648\u0636\u0639 \u0627\u0644\u062D\u0627\u0644\u0649  \u0647\u0648 \u0625\u0644\u063A\u0627\u0621 \u0627\u0644\u062C\u062F\u0648\u0644";
                    else
                        message = "The current state is disable all scheduals";
                    GreetingCards.display.setCurrent(createAlert(GreetingCards.language.getString(15), message), this);
                    break;
                }
                String message = null;
                if(LanguageStore.selectedLanguage == 0)
                    message = "\u062A\u0645 \u0623\u0644\u063A\u0627\u0621 \u062A\u0641\u0639\u064A\u0644 \u0627\u0644\u062C\u062F\u0648\u0644";
                else
                    message = "All scheduals are disabled";
                GreetingCards.display.setCurrent(createAlert(GreetingCards.language.getString(3), message), this);
                // The stored value 1 matches the suspended value that case 1 checks for disabled.
                GreetingCards.alarmManager.setEnabled(false);
                saveScheduleState(1);
                break;

            default:
                break;
            }
        }

        /**
         * Item 0 stands for language 0 (key 4) and item 1 for language 1 (key 5). Choosing the
         * language already in use leads to a warning; any other choice leads to a confirmation.
         */
        private void confirmLanguageChange()
        {
            switch(owner.currentList.getTopIndex())
            {
            case 0:
                if(LanguageStore.selectedLanguage == 0)
                {
                    showLanguageAlert(0, 4);
                    return;
                } else
                {
                    showLanguageAlert(1, 4);
                    return;
                }

            case 1:
                if(LanguageStore.selectedLanguage == 1)
                    showLanguageAlert(0, 5);
                else
                    showLanguageAlert(1, 5);
                break;

            default:
                break;
            }
        }

        /**
         * Keeps one record, id 1, in "SendingSettingRS" holding a 4-byte int. If the store has no
         * records the value is added, otherwise record 1 is overwritten. The store is opened
         * without being created, so if it is absent the catch block below runs.
         */
        private void saveScheduleState(int state)
        {
            try
            {
                RecordStore settingsStore;
                settingsStore = RecordStore.openRecordStore("SendingSettingRS", false);
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(bo);
                output.writeInt(state);
                byte sett[] = bo.toByteArray();
                if(settingsStore.getNumRecords() == 0)
                    settingsStore.addRecord(sett, 0, sett.length);
                else
                    settingsStore.setRecord(1, sett, 0, sett.length);
                settingsStore.closeRecordStore();
            }
            catch(RecordStoreException ex)
            {
                // store could not be opened: create it and write the alarm manager's state
                try
                {
                    // Creates the store and writes GreetingCards.alarmManager.suspended, not the
                    // state argument; if that fails too, nothing is saved.
                    RecordStore newStore = RecordStore.openRecordStore("SendingSettingRS", true);
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    DataOutputStream output = new DataOutputStream(bo);
                    try
                    {
                        output.writeInt(GreetingCards.alarmManager.suspended);
                    }
                    catch(IOException writeEx) { }
                    byte sett[] = bo.toByteArray();
                    if(newStore.getNumRecords() == 0)
                        newStore.addRecord(sett, 0, sett.length);
                    else
                        newStore.setRecord(1, sett, 0, sett.length);
                    newStore.closeRecordStore();
                }
                catch(RecordStoreException storeEx)
                {
                    return;
                }
            }
            catch(IOException ex) { }
        }

        /**
         * languageKey is both the language-string index used in the prompt and the pendingAction
         * value that the save command later acts on.
         */
        private void showLanguageAlert(int language, int languageKey)
        {
            // The alert lives on the owner and is replaced on each call; pendingAction is set
            // before any alert appears, so Save acts on the latest choice.
            owner.alert = null;
            pendingAction = languageKey;
            if(language == 0)
            {
                owner.alert = new Alert(GreetingCards.language.getString(24), null, null, AlertType.WARNING);
                owner.alert.setString(GreetingCards.language.getString(25) + " " + GreetingCards.language.getString(languageKey));
            } else
            {
                // The confirmation offers the owner's Save and Cancel commands, and the
                // punctuation appended to the question depends on the current language. For
                // example, in language 1, choosing item 0 gives key 4, and Save then switches to
                // language 0.
                owner.alert = new Alert(GreetingCards.language.getString(3), null, null, AlertType.CONFIRMATION);
                if(LanguageStore.selectedLanguage == 0)
                    owner.alert.setString(GreetingCards.language.getString(11) + " " + GreetingCards.language.getString(languageKey) + " \u061F");
                else
                    owner.alert.setString(GreetingCards.language.getString(11) + " " + GreetingCards.language.getString(languageKey) + " ?");
                // The confirmation stays on screen until Save or Cancel is chosen.
                owner.alert.setTimeout(Alert.FOREVER);
                owner.alert.addCommand(getSaveCommand(owner));
                owner.alert.addCommand(getCancelCommand(owner));
                owner.alert.setCommandListener(this);
            }
            GreetingCards.display.setCurrent(owner.alert);
        }
    }
}
