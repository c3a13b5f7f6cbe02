/*
 * Shows one greeting card image full-screen and pages through the card list with the left and
 * right keys. It offers commands to send the card, schedule sending to a contact, review pending
 * schedules, save the image as a BMP in the photo folder, and get help or about screens. The
 * constructor builds localized commands, loads the footer and arrow images, then loads the
 * starting page's image, and each key press reloads the image before repainting. imagePath is the
 * shared key: the loaders set it, and commandAction, showSchedules and the alarm manager check in
 * paint read it.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

import main.GreetingCards;

public final class CardCanvas extends Canvas implements CommandListener
{
  // images
  private Image cardImage;
  /**
   * Drawn at the bottom of the screen; its height fixes the y position of the page label and
   * arrows.
   */
  private Image footerImage;
  /**
   * Borrowed from CardsCanvas rather than loaded here; its height, not the canvas height, defines
   * where the footer sits.
   */
  private Image background;

  // page label shown in the footer
  public String pageLabel = "";

  /**
   * On/off arrow images for the footer; showSchedules also uses the next pair as the
   * selected/unselected marker of each schedule row.
   */
  private Image prevOnImage;
  private Image prevOffImage;
  private Image nextOnImage;
  private Image nextOffImage;

  private Displayable parentScreen;
  public HelpNavigator helpNavigator = new HelpNavigator();

  private Command backCommand;
  private Command sendCommand;
  private Command closeCommand;
  private Command saveCommand;
  private Command exitPromptCommand;
  private Command helpCommand;
  private Command aboutCommand;
  private Command sendScheduleCommand;
  private Command editSchedulesCommand;

  /**
   * The four-argument constructor overwrites this from the list chosen by kind; the no-argument
   * constructor keeps it and leaves kind null.
   */
  private int pageCount = CardsCanvas.festivalCards.size();
  private int pageIndex = 0;
  /**
   * 0 loads the plain card; any other value becomes a file-name suffix, e.g. mode 2 on page index
   * 2 gives "/cards/3_2.png".
   */
  public int viewMode;
  public PIMList contactList;
  /**
   * "Cards" selects the PNG folder under /cards; any other string selects the BMP folder under
   * /PICSMS.
   */
  public String kind = null;
  /**
   * Set before createImage is called, so it names the attempted resource even when loading fails.
   */
  public String imagePath = "";

public CardCanvas()
  {
  }

/**
 * Commands are created before the loaders run because the loaders add or remove sendCommand;
 * startIndex is zero-based.
 */
public CardCanvas(Displayable displayable, int startIndex, int mode,String type)
  {
	kind=type;
    parentScreen = displayable;
    viewMode = mode;

    // kind.equals throws NullPointerException if type is null.
    if(kind.equals("Cards"))
    {
    	pageCount = CardsCanvas.festivalCards.size();
    }
    else{
    	pageCount = CardsCanvas.smsCards.size();
    }
    pageIndex = startIndex;
    sendCommand = new Command(GreetingCards.language.getString(17), Command.SCREEN, 0);
        // Language 0 gets Arabic labels; every other language gets English.
        if(LanguageStore.selectedLanguage == 0) editSchedulesCommand = new Command("تغيير فى الجدول", Command.SCREEN, 0);
        else editSchedulesCommand = new Command("Edit Schedules", Command.SCREEN, 0);
    if(LanguageStore.selectedLanguage == 0) sendScheduleCommand = new Command("جدول مواعيد الإرسال", Command.SCREEN, 0);
    else sendScheduleCommand = new Command("Sending Schedule", Command.SCREEN, 0);

    saveCommand = new Command(GreetingCards.language.getString(35), Command.SCREEN, 1);
    closeCommand = new Command(GreetingCards.language.getString(41), Command.BACK, 0);
    exitPromptCommand = new Command(GreetingCards.language.getString(30), Command.EXIT, 4);
    helpCommand = new Command(GreetingCards.language.getString(32), Command.SCREEN, 2);
    aboutCommand = new Command(GreetingCards.language.getString(31), Command.SCREEN, 3);
    addCommand(sendCommand);
    System.out.println("11");
    addCommand(sendScheduleCommand);
    System.out.println("12");
    System.out.println("13");
    addCommand(closeCommand);
    addCommand(saveCommand);
    addCommand(exitPromptCommand);
    addCommand(helpCommand);
    addCommand(aboutCommand);
    setCommandListener(this);

    loadChrome();
    if(mode == 0)
    {
    	loadCardImage();}
    else
    {
      loadModifiedImage(mode);
    }

	// Offered only when an alarm already exists for this image; paint re-checks this on every
	// repaint.
	if (GreetingCards.alarmManager.containsImage(imagePath)) {
		addCommand(this.editSchedulesCommand);
	}


  }
  ////////////////////////////

private void loadCardImage()
{
  // Cleared first so that when every load fails, paint draws only the background and footer.
  cardImage = null;

  // wait for free memory before loading the card image
  int attempts = 0;
  boolean hadWaited = false;
  // Waits at most 20 rounds of 500 ms, about 10 seconds, while free memory is under 15000 bytes;
  // gc is requested only on the first round, and loading proceeds even if memory never frees up.
  while((Runtime.getRuntime().freeMemory() < 15000) && (attempts < 20))
  {
    if(!hadWaited) System.gc();
    hadWaited = true;
    try
    {
      Thread.sleep(500);
    }
    catch(InterruptedException ex)
    {
      ex.printStackTrace();
    }
    ++attempts;
  }
  try{

    System.out.println("sahar");
  // this loads the image from the jar file
		if(kind.equals("Cards"))
		{
	         // File names are one-based: pageIndex 0 gives "/cards/rgc_card_1.png".
	         imagePath ="/cards/rgc_card_" + (pageIndex + 1) + ".png";
	        System.out.println("image to paint=" + (pageIndex +1) + ".png");
	        cardImage = Image.createImage(imagePath);
		}
		else{
	         imagePath ="/PICSMS/rgc_card_" + (pageIndex + 1) + ".bmp";
	        System.out.println("image to paint=" + (pageIndex +1) + ".bmp");
	        cardImage = Image.createImage(imagePath);
		}
		// a page whose image loads can be sent again
		addCommand(sendCommand);
      }
  catch(java.io.IOException ex)
  {
    // A missing resource falls back to ImageLoader using ImageLoader.folder and the one-based page
    // number, and the fallback image cannot be sent because send is removed.
    ex.printStackTrace();
    ImageLoader il = new ImageLoader();
    cardImage = il.loadImage("card_asgatech" + ImageLoader.folder + (pageIndex + 1) + ".bmp");
    removeCommand(sendCommand);
  }
  catch(Exception ex)
  {
    // Any other failure leaves cardImage null and shows an error alert with no timeout: Arabic for
    // language 0, French for 2, English otherwise.
    ex.printStackTrace();
    Alert alert = null;
    String text = null;
    switch(LanguageStore.selectedLanguage)
    {
      case 0:
    	  text ="عفوا لا توجد صوره لعرضها";
        break;

      case 1:
        text ="Sorry,no available image!";
        break;

      case 2:
        text ="Désolé, l'image est indisponible pour affichage!";
        break;

      default:
        text ="Sorry,no available image!";
        break;
    }
     alert = new Alert("", text, null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    Display.getDisplay(GreetingCards.instance).setCurrent(alert);
  }
}


/////////////
private void loadModifiedImage(int mode)
{
  // Same memory wait and error handling as loadCardImage, but the file name is page and mode
  // joined: page index 4 with mode 2 gives "/cards/5_2.png" or "/PICSMS/5_2.bmp".
  cardImage = null;

  // wait for free memory before loading the card image
  int attempts = 0;
  boolean hadWaited = false;
  while((Runtime.getRuntime().freeMemory() < 15000) && (attempts < 20))
  {
    if(!hadWaited) System.gc();
    hadWaited = true;
    try
    {
      Thread.sleep(500);
    }
    catch(InterruptedException ex)
    {
      ex.printStackTrace();
    }
    ++attempts;
  }

  try
  {
	  if(kind.equals("Cards"))
		  {
		  System.out.println("mod="+mode);
		  imagePath = "/cards/" + (pageIndex + 1) + "_" + mode + ".png";
	 	 System.out.println("image to paint=" + (pageIndex +1) + "_" + mode + ".png");
	 	 cardImage = Image.createImage(imagePath);
		  }
	  else{
			  System.out.println("mod="+mode);
			  System.out.println("image to paint=" + (pageIndex +1) + "_" + mode + ".bmp");
			  imagePath = "/PICSMS/" + (pageIndex + 1) + "_" + mode + ".bmp";
			  cardImage = Image.createImage(imagePath);
			  }
	  // Re-adding send after each successful load restores it after an earlier page fell back.
	  addCommand(sendCommand);
	  }

  catch(java.io.IOException ex)
  {
    ex.printStackTrace();
    ImageLoader il = new ImageLoader();
    cardImage = il.loadImage("card_asgatech" + ImageLoader.folder + (pageIndex + 1) + ".bmp");
    removeCommand(sendCommand);
  }
  catch(Exception ex)
  {
    ex.printStackTrace();
    Alert alert = null;
    String text = null;
    switch(LanguageStore.selectedLanguage)
    {
      case 0:
    	  text ="عفوا لا توجد صوره لعرضها";
        break;

      case 1:
        text ="Sorry,no available image!";

        break;

      case 2:
        text ="Désolé, l'image est indisponible pour affichage!";

        break;

      default:
        text ="Sorry,no available image!";
        break;
    }
     alert = new Alert("", text, null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    Display.getDisplay(GreetingCards.instance).setCurrent(alert);
  }
}

//////////////////////////////////////

  private void loadChrome()
  {
    // An IOException stops at the first failing image, so the images after it stay null.
    try
    {
      footerImage = Image.createImage("/Display/rmdn_footer.png");
      background = CardsCanvas.backgroundImage;
      prevOnImage = Image.createImage("/Display/rmdn_view_prev_on.png");
      prevOffImage = Image.createImage("/Display/rmdn_view_prev_off.png");
      nextOnImage = Image.createImage("/Display/rmdn_view_next_on.png");
      nextOffImage = Image.createImage("/Display/rmdn_view_next_off.png");

    }
    catch(IOException ex)
    {
    	ex.printStackTrace();
    }
  }
/*******************/
  public final void showSchedules(String imagepath)
	{
		// Keeps alarms whose title equals the image path and whose date is not before the current
		// minute; each becomes a row showing sender and date.
		try
		{
		Vector scheduleVector=new Vector ();
		int size=GreetingCards.alarmManager.alarms.size();
		if(size>0)
		{
			// Loaded only when at least one alarm exists; an IOException here only prints a stack
			// trace and shows nothing.
			Image backgroundImage=	Image.createImage("/bg_240.png");
	     	for(int i=0;i<size;i++)
			  {
	     		Greeting alarm= (Greeting)GreetingCards.alarmManager.alarms.elementAt(i);

	     		if(alarm.title.equals(imagepath))
				 {
					// only schedules that are not yet due
					Date currenrDate = new Date();
					// Seconds and milliseconds are zeroed so an alarm in the current minute still
					// counts: at 10:15:40 the cutoff is 10:15:00, and an alarm at 10:15:00 is
					// kept.
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(currenrDate);
					calendar.set(Calendar.SECOND, 00);
					calendar.set(Calendar.MILLISECOND, 00);
					if (calendar.getTime().getTime() <= alarm.date.getTime())
					 {
						CardTemplate card=new  CardTemplate ();
						card.description=alarm.sender+" : "+ alarm.date.toString();
						// Index refers to the position in alarmManager.alarms, not in
						// scheduleVector, so the row can be traced back to its alarm.
						card.index=i;
						if(alarm.selected==true)
						   card.image=this.nextOnImage;
						else
						   card.image=this.nextOffImage;
						scheduleVector.addElement(card);
					 }
				}
		       }
			if(scheduleVector.size()>0)
			{
			  ScheduleCanvas scheduleForm;
			  // The last argument is 0 for Arabic and 1 otherwise, as with ImageListCanvas.
			  if(LanguageStore.selectedLanguage == 0)
			  {scheduleForm = new ScheduleCanvas(backgroundImage,scheduleVector, 0);
			  }
		      else
		      {scheduleForm = new ScheduleCanvas(backgroundImage,scheduleVector, 1);
		      }
			  // Lets the schedule screen return to this canvas.
			  scheduleForm.previousScreen=this;
	          GreetingCards.display.setCurrent(scheduleForm);
	          return;
			}
			// The same message covers both no matching alarm and only past alarms.
			showMessage("No Schedules or time passed");
			return;
		 }
		showMessage("No Schedules or time passed");
   }
		catch(IOException ie)
		{
		 ie.printStackTrace();
		}
 }

//////////////// show error
public final void showError()
{
  // Skipped while any alert is showing, so alerts do not stack; for a language outside 0 to 2 the
  // text stays empty, and dismissal returns to this canvas.
  if (GreetingCards.display.getCurrent() instanceof Alert)
  {
    return;
  }
  Alert alert=null;
  alert = new Alert( GreetingCards.language.getString(15), "", null, AlertType.ERROR);
  switch(LanguageStore.selectedLanguage)
  {
  case 0:
  alert.setString("تم ضبط الوصول الى التطبيق فى وضع غير متاح");
  break;
  case 1:
    alert.setString("Sending message failed, please check your credit , network "+
    "settings or application access set to not allowed");
    break;
  case 2:
	  alert.setString("Application d'acce's est d'efinie comme non antoris'e");
	    break;
  }

  alert.setTimeout(Alert.FOREVER);
  GreetingCards.display.setCurrent(alert, this);
}
//end show error
  public final void commandAction(Command c, Displayable s)
  {
	    // Each branch handles one command and returns; image is the current imagePath at the time
	    // the command arrives.
	    String image=imagePath;
	  if(c == this.sendCommand)
	  {
	       showSendOptions(image);
		   return;

  }

    if(c == this.backCommand)
	   {

	    GreetingCards.display.setCurrent(this);
	    return;
	  }

    if(c == this.sendScheduleCommand)
    {
	    	try
	    	{
	    	 System.out.println("schedual:"+imagePath);
	    	   // Opens the first contact list read/write; a PIMException or a denied-access
	    	   // SecurityException leads to showError.
	    	   contactList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE, PIM.getInstance().listPIMLists(PIM.CONTACT_LIST)[0]);
		       ContactSelectForm contactPicker = new ContactSelectForm(this, 1, this.contactList,image,true);
		       // Set true here, while the plain send-from-contacts path sets it false.
		       contactPicker.openDialogOnSelect = true;
		       GreetingCards.display.setCurrent(contactPicker);
	    	}
	    catch(PIMException pe)
		  {
	    	showError();
		  }
	    catch(SecurityException se)
		 {
	    	showError();
		 }
		  return;
	      }
    if(c == this.editSchedulesCommand)
	       {
    	showSchedules(image);
	      return;
	       }

    if(c == this.saveCommand)
    {

           	// Encoding runs on a separate thread, keeping the file writes and any access prompt
           	// off the thread that delivers commands.
           	Runtime.getRuntime().gc();

              new Thread() {
          		public final void run() {
          			// Saves the loaded card image, not the footer or arrows; the file base name is
          			// "Card".
          			saveImage(imageOf(CardCanvas.this),"Card");

          		}
          	}.start();
              return;
    }

    if(c == this.closeCommand)
    {
      // After this the canvas holds no images and no send or help command.
      releaseImages();
      GreetingCards.display.setCurrent(parentScreen);
      return;
    }

    if(c == this.exitPromptCommand)
    {
      helpNavigator.showConfirm(this);
      return;
    }

    if(c == this.helpCommand)
    {
      // The waiting alert shows first; the static current lets the help thread reach this canvas.
      showWaiting();
      current = this;
      new Thread()
      {
        public final void run()
        {
          helpNavigator.showHelp("Cards View", CardCanvas.current);
        }
      }
      .start();
      return;
    }
    if(c == this.aboutCommand)
    {
      HelpNavigator.showAbout(this);
      return;
    }
  }

  private void showWaiting()
  {
    if (GreetingCards.display.getCurrent() instanceof Alert)
    {
      return;
    }
    // Uses the default timeout, and the empty listener below makes the alert's dismiss command do
    // nothing.
    Alert alert = new Alert(GreetingCards.language.getString(9));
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

    alert.setCommandListener(new CommandListener(){
    	public final void commandAction(Command c, Displayable s) {

        }
    });

    GreetingCards.display.setCurrent(alert);
  }

  private void showSendOptions(final String image)
  {
	  final String path=image;
	   Vector choices = new Vector();

    // Row 0 is a new contact and row 1 is from contacts; the listener reads the choice with
    // getTopIndex.
    CardTemplate sendFromName = new CardTemplate();
    if(LanguageStore.selectedLanguage == 0) sendFromName.description = "اسم جديد";
    else
    sendFromName.description = "New Contact";
    choices.addElement(sendFromName);

    CardTemplate sendFromContacts = new CardTemplate();
    if(LanguageStore.selectedLanguage == 0) sendFromContacts.description = "من الاسماء";
    else
    sendFromContacts.description = "From contacts";
    choices.addElement(sendFromContacts);

    final CardCanvas cardCanvas = this;
    final ImageListCanvas imageList;
    if(LanguageStore.selectedLanguage == 0) imageList = new ImageListCanvas(0, CardsCanvas.backgroundImage, choices, 0);
    else imageList = new ImageListCanvas(0, CardsCanvas.backgroundImage, choices, 1);

    if(LanguageStore.selectedLanguage == 0) imageList.setTitle("إرسال");
    else
    imageList.setTitle("Send");
    // make our own local send command
    final Command sendOption = new Command(GreetingCards.language.getString(34), Command.OK, 0);
    final Command cancelOption = new Command(GreetingCards.language.getString(41), Command.BACK, 1);
    imageList.addCommand(sendOption);
    imageList.addCommand(cancelOption);

    // The anonymous listener copies the captured locals into final fields in its initializer.
    imageList.setCommandListener(new CommandListener() {
      private final Command sendChoice;
      private final ImageListCanvas choiceList;
      private final String sendPath;
      private final Command cancelChoice;
      private final Displayable backScreen;
      private final CardCanvas owner;

      {
        owner = CardCanvas.this;
        sendChoice = sendOption;
        choiceList = imageList;
        sendPath = path;
        cancelChoice = cancelOption;
        backScreen = cardCanvas;
      }

      public final void commandAction(Command c, Displayable s) {
        if(c == sendChoice) {
          // Row 0 opens MessageForm directly: "mms" when the path contains "cards", as
          // "/cards/rgc_card_1.png" does, and "SMS" for a path under "/PICSMS".
          if(choiceList.getTopIndex() == 0) {
        	  if(sendPath.indexOf("cards")>=0)
        	  {
        		  GreetingCards.display.setCurrent(new MessageForm(sendPath,"mms", choiceList));
        	  }
        	  else{
        		  GreetingCards.display.setCurrent(new MessageForm(sendPath, "SMS", choiceList));
        	  }
           
            return;
          }
          else {
            try {
         	   owner.contactList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE, PIM.getInstance().listPIMLists(PIM.CONTACT_LIST)[0]);
             // The contact picker returns to the choice list, not to the card.
             ContactSelectForm contactSelectForm = new ContactSelectForm(choiceList, 1, owner.contactList,sendPath,true);
              contactSelectForm.openDialogOnSelect = false;
              GreetingCards.display.setCurrent(contactSelectForm);

            }
            catch(PIMException pe) {
            	owner.showError();
            }
            catch(SecurityException se) {
            	owner.showError();
            }
            return;
          }
        }
        // Cancel goes back to the card canvas.
        if(c == cancelChoice) {
          GreetingCards.display.setCurrent(backScreen);
          return;
        }
      }

    });
    imageList.chooseLabel = "Send choisecs";
    GreetingCards.display.setCurrent(imageList);

  }

  /**
   * Drops references and requests gc; the background shared with CardsCanvas only loses this
   * reference.
   */
  private void releaseImages()
  {
    background = null;
    this.helpCommand =null;
    this.sendCommand=null;
    this.footerImage =null;
    this.nextOnImage =null;
    this.nextOffImage =null;
    this.prevOnImage =null;
    this.prevOffImage =null;
    this.cardImage =null;
    System.gc();
  }

  // -------------------------------------------------------------------------

  // navigate card pages
  public final void keyPressed(int keyCode)
  {
    // For language 0 the directions swap, so LEFT moves forward; pageIndex is clamped to
    // 0..pageCount-1, and every key, even one that changes nothing, reloads the image and
    // repaints.
    switch(getGameAction(keyCode))
    {
      case LEFT:
        if(LanguageStore.selectedLanguage == 0)
        {
        	if(pageIndex < (pageCount - 1))
          {
          ++pageIndex;
          }
        }
        else
        {
          if(pageIndex > 0)
          {
          --pageIndex;
          }
        }
        break;

      case RIGHT:
        if(LanguageStore.selectedLanguage == 0)
        {
        if(pageIndex > 0)
        {
          --pageIndex;
        }
        }
        else
        {
          if(pageIndex < (pageCount - 1))
          {
            ++pageIndex;
          }
        }
        break;

      default:
        break;
    }
    if(viewMode == 0)
    {
    	loadCardImage();
    }
    else
    {
      loadModifiedImage(viewMode);
    }
    repaint();
  }

  public final void paint(Graphics g)
  {
    // Cards are drawn at the top-left; other kinds are centered, e.g. a 200-pixel-wide image on a
    // 240-pixel canvas starts at x = 20.
    g.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
    if(this.cardImage != null)
    {
    	if(kind.equals("Cards"))
	     {g.drawImage(this.cardImage, 0, 0, Graphics.LEFT | Graphics.TOP);
	     }
      else
      {
        g.drawImage(this.cardImage, (this.getWidth() - cardImage.getWidth()) / 2, (this.getHeight() - cardImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
      }
    }
    drawNavigation(g);

   // Re-syncing here makes schedules added or removed elsewhere show up in the menu on the next
   // repaint.
   if (GreetingCards.alarmManager.containsImage(imagePath)) {
		addCommand(this.editSchedulesCommand);
		}
    else{
		removeCommand(this.editSchedulesCommand);
	       }
  }

  private void drawNavigation(Graphics g)
  {
    // The footer top is at background height minus footer height plus 2; the label is drawn first
    // because arrow placement reads pageLabel.
    g.drawImage(footerImage, 0, background.getHeight() - footerImage.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
    drawPageLabel(g);
    // On the first of several pages, Arabic lights the left arrow because LEFT advances there;
    // other languages light the right arrow.
    if(pageIndex == 0 && pageCount > 1)
    {
      if(LanguageStore.selectedLanguage == 0)
      {
      // Arrows sit 3 pixels to either side of the centered label, and both left variants are
      // placed using prevOffImage's width.
      g.drawImage(prevOnImage, (getWidth() - g.getFont().stringWidth(pageLabel)) / 2 - prevOffImage.getWidth() - 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
      g.drawImage(nextOffImage, (getWidth() / 2) + g.getFont().stringWidth(pageLabel) / 2 + 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
      }
      else
      {
        g.drawImage(prevOffImage, (getWidth() - g.getFont().stringWidth(pageLabel)) / 2 - prevOffImage.getWidth() - 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
        g.drawImage(nextOnImage, (getWidth() / 2) + g.getFont().stringWidth(pageLabel) / 2 + 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
      }
    }
    else
    if(pageIndex == (pageCount - 1) && pageCount > 1)
    {
      if(LanguageStore.selectedLanguage == 0)
      {
      g.drawImage(prevOffImage, (getWidth() - g.getFont().stringWidth(pageLabel)) / 2 - prevOffImage.getWidth() - 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
      g.drawImage(nextOnImage, (getWidth() / 2) + g.getFont().stringWidth(pageLabel) / 2 + 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
      }
      else
      {
        g.drawImage(prevOnImage, (getWidth() - g.getFont().stringWidth(pageLabel)) / 2 - prevOffImage.getWidth() - 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
        g.drawImage(nextOffImage, (getWidth() / 2) + g.getFont().stringWidth(pageLabel) / 2 + 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
      }
    }
    else if(pageCount > 1)
    {
      // a middle page can go both ways
      g.drawImage(prevOnImage, (getWidth() - g.getFont().stringWidth(pageLabel)) / 2 - prevOffImage.getWidth() - 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
      g.drawImage(nextOnImage, (getWidth() / 2) + g.getFont().stringWidth(pageLabel) / 2 + 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
    }
    else if(pageCount == 1)
    {
      // A single page shows both arrows off; with pageCount 0, no arrow is drawn.
      g.drawImage(prevOffImage, (getWidth() - g.getFont().stringWidth(pageLabel)) / 2 - prevOffImage.getWidth() - 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
      g.drawImage(nextOffImage, (getWidth() / 2) + g.getFont().stringWidth(pageLabel) / 2 + 3, background.getHeight() - footerImage.getHeight() + 1, Graphics.LEFT | Graphics.TOP);
    }

  }

  private void drawPageLabel(Graphics g)
  {
    g.setColor(255, 255, 255);
    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    if(LanguageStore.selectedLanguage == 0)
    {
    	// Arabic shows total then current in Arabic-Indic digits, e.g. page 3 of 12 gives "١٢ -
    	// ٣"; other languages give "3 - 12".
    	pageLabel = toArabicDigits(pageCount) + " - " + toArabicDigits(pageIndex + 1);
    }
else
{
pageLabel = (pageIndex+1) + " - " + pageCount;
}

    // Centered horizontally and placed 3 pixels below the footer's top edge.
    g.drawString(pageLabel, (getWidth() - g.getFont().stringWidth(pageLabel)) / 2, background.getHeight() - footerImage.getHeight() + 2 + 3, Graphics.LEFT | Graphics.TOP);

  }


  public final void saveImage(Image image, String name)
    {
		// The base is the JSR-75 photos directory URL, and the file name is appended to it
		// directly.
		String path = System.getProperty("fileconn.dir.photos");

    	FileConnection conn = null;
    	OutputStream os = null;
    	 int i=0;
        try
        {
        	 String filename = name + i + ".bmp";
            String url = path + filename;
            // Probes name0.bmp, name1.bmp and so on: if Card0 and Card1 exist, Card2.bmp is
            // created.
            conn = (FileConnection) Connector.open(url);
          // find the first free file name
          while(conn.exists())
          {
        	  // Each probe connection is closed before the next one is opened.
        	  conn.close();
        	  i++;
        	  filename = name + i + ".bmp";
              conn = (FileConnection) Connector.open(path + filename);

          }

          conn.create();
          os = conn.openOutputStream();
          BmpEncoder encoder = new BmpEncoder();

          encoder.encode(image, image.getWidth(), image.getHeight(), os);
          Alert alert=null;
          String text = null;
          switch(LanguageStore.selectedLanguage)
          {
            case 0:
              text ="تم الحفظ بنجاح .";
              break;

            case 1:
              text ="Successfully saved.";
              break;

            default:
              text ="Successfully saved.";
              break;
          }
          // Success is announced only while the connection is still open; if an alert is current,
          // the code first switches to this canvas and waits 500 ms, and language 2 gets the
          // English text here.
          if(conn.isOpen()){
	           if (GreetingCards.display.getCurrent() instanceof Alert)
	           {
	             GreetingCards.display.setCurrent(this);
		      	 Thread.sleep(500);
		     	 alert = new Alert("", text, null, AlertType.CONFIRMATION);
		         alert.setTimeout(Alert.FOREVER);
		         Display. getDisplay(GreetingCards.instance).setCurrent(alert);
	           }
	          else
	          {
		         alert = new Alert("", text, null, AlertType.CONFIRMATION);
		         alert.setTimeout(Alert.FOREVER);
		         Display. getDisplay(GreetingCards.instance).setCurrent(alert);
	          }
	      }
        }
        catch(Exception e)
        {
        	showError();
        }
        finally
        {
          try
          {
            // Any failure while opening, creating or encoding reaches showError, and the stream
            // and connection are still closed here.
            if (os != null) os.close();
            if (conn != null) conn.close();
          }
          catch (IOException e)
          {
        	  showError();
            e.printStackTrace();
          }
        }
      }



  private void showMessage(String message)
  {
    if (GreetingCards.display.getCurrent() instanceof Alert)
    {
      return;
    }
    Alert alert=null;
    alert = new Alert(GreetingCards.language.getString(15), message, null, AlertType.CONFIRMATION);

    alert.setTimeout(Alert.FOREVER);
    GreetingCards.display.setCurrent(alert, this) ;

  }
  ////ARAB NUMBERS
  private static String toArabicDigits(int digit)
 {
   // Each decimal digit maps to U+0660 plus its value; other characters such as a minus sign are
   // dropped, so -5 gives "٥".
   String str = digit + "";
   String value = "";
   for(int i=0;i<str.length();i++)
   if(str.charAt(i)<='9'&&str.charAt(i)>='0')
     value += ((char)('\u0660'+(str.charAt(i)-'0')));

   return value;
 }
  /**
   * Returns null when the last load failed.
   */
  public static Image imageOf(CardCanvas card)
  {
	  return card.cardImage;
  }
  /**
   * Set by the help command just before the help thread starts, and read by that thread.
   */
  public static CardCanvas current = null;
}
