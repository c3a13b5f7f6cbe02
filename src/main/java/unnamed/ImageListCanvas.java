package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GreetingCards;

/**
 * 
 * a customized canvas that behaves as M.I.D.P 2 list (select , scroll .....) , 
 * But supports drawing up of strings and images with customized color and position
 * 
 */
public final class ImageListCanvas extends Canvas {
    
    /** vector that contains the elements of the list*/
    private Vector items;
    /** int that refers to the index of current selected element*/
    private int selectedIndex = -1;
    /** background image of the list*/
    private Image background = null;
    /** int referes to number of elements visible in a single page*/
    private int rowsPerPage = 0;
    /** height of the row in which the element images are drawn*/
    private int rowHeight;
    /** index after the last item visible in the page*/
    public int endIndex=rowsPerPage;
    
    /**indicates the type of the list , which determines the drawing method int this.paint() 
     * 1--> text + image
     * 2-->Color only
     * other--> text only
     * */
    public int listMode;
    /**image of the scroll bar drawn in the side of the list*/
    private Image scrollBar;
    /**image of the scroll thumb that indicates the index the current element*/
    private Image scrollThumb;
    /**int --< 1 --> scroll bar on the right and text aligned left, otherwise scroll bar on the left and text aligned right*/
    private int alignRight = 0;
    /**Screen that will return to after finish with this screen*/
    private Displayable previousScreen;
	/**name of the screen*/
    private String screenName = "";
	public String title = null;
	/**tag that tells the command listener which list sent a command*/
	public String listTag;
	/**label of the choice list, set by the screen that builds it*/
	public String chooseLabel;
    /**image drawn at the bottom of the alarm list*/
    public Image bottomLeftImage ;
    /**image drawn at the top of the alarm list*/
    public Image headerImage;
    /**font used in drawing*/
    public Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**image of an enabled alarm*/
    public Image nextOnImage;
    /**image of a disabled alarm*/
    public Image nextOffImage;
    
	/**
	 * constructor of the class , shows text with image
	 * @param image background image 
	 * @param v vector contains items of the list
	 * @param align right or left
	 */
	public ImageListCanvas(final Image image, final Vector v, final int align) {
		// A 128-pixel-wide screen gets shorter rows; every other width uses 48.
		if (this.getWidth() == 128) {
			rowHeight = 30;
		} else {
			rowHeight = 48;
		}							
		background = image;		
		initialize(image, v);
		alignRight = align;
		listMode = 1;
		title = null;
		screenName = "";
	}

	/**
	 * constructor of the class
	 * @param mode list mode
	 * @param image background image 
	 * @param v vector contains items of the list
	 * @param align right or left
	 */
	public ImageListCanvas(final int mode, final Image image, final Vector v, final int align) {
		
		if (this.getWidth() == 128) {

			// The mode constructor uses 28 on 128-pixel screens, two less than the other
			// constructor.
			rowHeight = 28;

		} else {

			rowHeight = 48;

		}
		background = image;
		initialize(image, v);
		alignRight = align;
		listMode = mode;
		title = null;
		screenName = "";
	}
    
	/**
	 * method that gets index of the selected element in the whole list
	 * @return selected index + rowsPerpage difference
	 */
	public final int getTopIndex(){
		// endIndex - rowsPerPage is the first visible item, so with 4 rows, endIndex 7 and
		// selection 2 this gives 5.
		return selectedIndex + (endIndex - rowsPerPage) ;
	}
	
	public final void setListener(CommandListener l)
	{
	 this.setCommandListener(l);	
	}
	
    /*
     *listener called when key pressed
    *
    */
	public final void keyPressed(int keyCode) 
	{
		 
		System.out.println("code="+keyCode);
		// soft key -6 toggles the selected alarm, soft key -7 returns to the previous screen
					if (keyCode == -6)
						{					
					  	    System.out.println("pointer ="+selectedIndex);
					  	    // Toggling applies only to the alarm list, where list row i and alarm
					  	    // i must refer to the same entry.
					  	    if (screenName.equals("AlarmList"))
							{
					  	    	CardTemplate template = (CardTemplate) items.elementAt(selectedIndex);
					  	    	// Both variables hold the same object, so updateAlarm receives the
					  	    	// already changed greeting twice.
					  	    	Greeting oldGreeting=(Greeting) GreetingCards.alarmManager.alarms.elementAt(selectedIndex);
					  	    	Greeting tempGreeting=(Greeting) GreetingCards.alarmManager.alarms.elementAt(selectedIndex);
					  	    	System.out.println("before");
					  	    	System.out.println("item text "+template.description);
					  	    	System.out.println("image name "+tempGreeting.title);
					  	    	System.out.println("current state "+tempGreeting.selected);
					  	    	System.out.println("send date "+tempGreeting.date);
					  	    	System.out.println("Tel "+tempGreeting.text);
					  	    
					  	    	if((tempGreeting.selected))
					  	    	{
					  	    		//make it false
					  	    		tempGreeting.selected=false;
					  	    		template.image = nextOffImage;
					  	    		
					  	    	}
					  	    	else
					  	    	{
					  	    		//make it true
					  	    		template.image = nextOnImage;
					  	    		tempGreeting.selected=true;
					  	    		
					  	    	}
					  	    	// Stores the template back at the same index so the next paint
					  	    	// shows the new on/off image.
					  	    	items.setElementAt(template, selectedIndex);
					  	    	GreetingCards.alarmManager.updateAlarm(oldGreeting,tempGreeting);
					  	    	System.out.println("After");
					  	    	Greeting temp=(Greeting) GreetingCards.alarmManager.alarms.elementAt(selectedIndex);
					  	    	System.out.println("item text "+template.description);
					  	    	System.out.println("image name "+temp.title);
					  	    	System.out.println("current state "+temp.selected);
					  	    	System.out.println("send date "+temp.date);
					  	    	System.out.println("Tel "+temp.text);
					  	    	
							}
					  	    this.repaint();
						}else if (keyCode == -7 && previousScreen != null) 
						{
							// Only a list that has a screen to return to goes back and lets go of
							// its items.
							System.out.println("-7");
							GreetingCards.display.setCurrent(previousScreen);
							items=null;
							return;
						}
					int gameAction=getGameAction(keyCode);
					if( gameAction==Canvas.DOWN )
					{
						// At the last visible row, DOWN scrolls the page by one; past the last
						// item it wraps to the first page.
						if(selectedIndex==rowsPerPage-1)
						{
							if(endIndex<items.size())
							{
								endIndex++;
							}
							else
							{
								endIndex=rowsPerPage;
								selectedIndex=0;
							}
							
						}
						else{
							selectedIndex++;
						}	
						System.out.println("graphic List down"+endIndex);
						repaint();	
					}
				    else if(gameAction==Canvas.UP)
					{
				    	System.out.println("graphic List up");
				    	// At the top row, UP scrolls back until the first page and never wraps.
				    	if(selectedIndex==0)
						{
							if(endIndex>rowsPerPage)
							{
								endIndex--;
							}
							
						}
						else{
							selectedIndex--;
						}	
				    	System.out.println("graphic List UP"+endIndex);
				    	repaint();	
				     }
		
	
		
	}
	
	/**
	 * drawing method--> custom drawing operations are defined in this method, 
	 * this function may be called by midp when a paint area request ,or by the application
	 * in case of special events or key press
	 */
	public final void paint(Graphics g) {
		 if (screenName.equals("AlarmList"))
			{
					// The alarm list recomputes rows each paint from the space between header and
					// bottom images, then resets endIndex and undoes any scroll.
					rowsPerPage = (getHeight() - bottomLeftImage.getHeight() - headerImage
						.getHeight())
						/ rowHeight;
				if (items.size() < rowsPerPage)
					rowsPerPage = items.size();
					endIndex = rowsPerPage;
			}
	   
	    /** set text font */
	    g.setFont(font);
		/** draw back ground image*/

		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

	    /** draw scroll bar*/
	    if (alignRight == 1)
		{

		g.drawImage(scrollBar, this.getWidth()-6, 0, Graphics.TOP | Graphics.LEFT);	    
		// The thumb moves one thumb-height per item, so item 3 with a 20-pixel thumb is drawn at y
		// 60.
		g.drawImage(scrollThumb, this.getWidth()-4, 
	    			(selectedIndex + (endIndex - rowsPerPage)) * scrollThumb.getHeight(), Graphics.TOP | Graphics.LEFT);	  
		}
		else
		{                                                       
		 g.drawImage(scrollBar, 0, 0, Graphics.TOP | Graphics.LEFT);
		 g.drawImage(scrollThumb, 2, 
				(selectedIndex + (endIndex - rowsPerPage)) * scrollThumb.getHeight(), Graphics.TOP | Graphics.LEFT);		    		
		}
			
		/* draw header, bottom bar and soft key labels*/
		  if (screenName.equals("AlarmList")) 
		  {	
			  System.out.println("pointer="+selectedIndex);
			  setFullScreenMode(true);
				g.drawImage(headerImage, 0,0, Graphics.TOP
					| Graphics.LEFT);
			  g.drawImage(bottomLeftImage, 0, this.getHeight()
					- bottomLeftImage.getHeight(), Graphics.TOP
					| Graphics.LEFT);
			  g.drawString("Image schedual",2,3,
					  Graphics.TOP | Graphics.LEFT);
			 g.drawString("Edit", this.getWidth() / 2
					- font.stringWidth("Edit") / 2, this.getHeight() - 20, Graphics.TOP
					| Graphics.LEFT); 
			
		
				// Soft key label follows the state of the alarm at the selected index.
				Greeting temp=(Greeting) GreetingCards.alarmManager.alarms.elementAt(selectedIndex);
			
				if (temp.selected == true)
				{  
						g.drawString("Disable", 2, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);
				}
				else
				{
						g.drawString("Enable", 2, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);
						
				}
			
				g.drawString("Back", this.getWidth() -  font.stringWidth("Back") - 2, this.getHeight()-20, Graphics.TOP | Graphics.LEFT);		
		
		
		  }
		  g.setColor( 200, 150, 150);
			if(alignRight==1)
				{
						//draw  computed rectangle the paint the row filled with this color
						int computedX=0;
						int computedY=0;
						if (screenName.equals("AlarmList"))
						{
							 // The alarm list starts one row lower to leave room for the header;
							 // with 48-pixel rows, row 2 highlights at y 144.
							 computedY=rowHeight + (selectedIndex % rowsPerPage) * rowHeight;	
						}
						else
							 computedY=0 + (selectedIndex % rowsPerPage) * rowHeight;
						int width=this.getWidth()-6; 
						g.fillRect(computedX,computedY,width,rowHeight);
				} 
			else
				{
					    	int x=0;
					    	int y=0;
					    	if (screenName.equals("AlarmList"))
					    	{
					    		y= rowHeight + (selectedIndex % rowsPerPage) * rowHeight;
					    	}
					    	else
					    		 y=0 + (selectedIndex % rowsPerPage) * rowHeight;
						    int width=this.getWidth();
						    x=6;
						    g.fillRect(x,y, width,rowHeight);				    
										    
			
				}										    							
			
				String textToDraw = "";
				//set font color
				g.setColor( 0, 0, 0);
				int itemNumber = -1;
				int size = items.size();
				
				// draw items
				for (int i = 0; i < size; ++i) 
				{
					// Visible items are laid out from the top, counted by itemNumber, offset by
					// one row in the alarm list.
					int y= 0;
					if (screenName.equals("AlarmList"))
			    	{
						y= rowHeight;  
			    	}
					
					//draw only the items of the visible page
					if ((i >= endIndex - rowsPerPage) && (i < endIndex)) {
						itemNumber++;					
						y = y + (itemNumber % rowsPerPage) * rowHeight;											
						CardTemplate template=(CardTemplate)items.elementAt(i);												
						if (this.listMode==2)
						{
							//draw color only
							//get color
							int color = Integer.parseInt(template.description);
							g.setColor(color);
							g.fillRect(10,y+5,this.getWidth()-20,rowHeight-10);
						}
						else 
						{
							if (this.listMode==1)
							{
								textToDraw=template.description;
								boolean shortened=false;
								// Each loop trims two characters until the text fits beside the
								// image and scroll bar with an 8-pixel margin.
								while (g.getFont().stringWidth(
												textToDraw) > this.getWidth()
												- template.image.getWidth()
												- scrollBar.getWidth() - 8) {
									shortened=true;
									textToDraw = textToDraw.substring(0,
											textToDraw.length() - 2);
								}
								// After trimming, one more character is replaced by ".." to mark
								// the cut.
								if (shortened)
									textToDraw = textToDraw.substring(0,
											textToDraw.length() - 1)
											+ "..";
								
						
							} 
							else 
							{
								textToDraw = template.description;
								boolean shortened=false;
								while (g.getFont().stringWidth(
												textToDraw) > this.getWidth()
										- scrollBar.getWidth() - 8)
								{
									shortened=true;
									textToDraw = textToDraw.substring(0,
											textToDraw.length() - 2);									
								}
								
								if (shortened)
									textToDraw = textToDraw.substring(0,
											textToDraw.length() - 1)
											+ "..";
								
							}					
		
							// alignRight 1 draws text from the left and the image at the right
							// edge; otherwise the reverse.
							if (alignRight==1)
							{
								   g.drawString(textToDraw, 5,y + 15, Graphics.TOP
										| Graphics.LEFT);
								   if (this.listMode == 1)
								   {
									   g.drawImage(template.image, this.getWidth()
												- (template.image.getWidth() + 8),
												y + 1, Graphics.TOP
														| Graphics.LEFT);
								   }
							}
								else
								{
									 g.drawString(textToDraw, this.getWidth() - 5,
										   y + 15, Graphics.TOP
													| Graphics.RIGHT);
									 if (this.listMode == 1)
									 {
										 g.drawImage(template.image,  8, y + 1,
													Graphics.TOP | Graphics.LEFT);
									 }
								}
								
						}
					
			 }								
		}	    		    	
	
	}
	
	/**
	 * method that clear the items array
	 */
	private void clearItems() {
		items.removeAllElements();		
		selectedIndex = -1;
	}
	
	/**
	 * method that initializes the canvas before drawing it
	 * @param image background image
	 * @param v vector containing all list items*/
	private void initialize(final Image image, final Vector v) {
		// v must be non-null; its size is read before anything else.
		System.out.println("----->> initialize"+v.size());
		items=new Vector();
		clearItems();
		items = v;
		background = image;
		try
		{
		 nextOnImage=Image.createImage("/Display/rmdn_view_next_on.png");
		 nextOffImage=Image.createImage("/Display/rmdn_view_next_off.png");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		//calculate number of rows drawn in one page
		rowsPerPage = background.getHeight() / rowHeight;
		// An empty list keeps one row, so paint's row arithmetic has a divisor.
		if (items.size() < rowsPerPage)
			rowsPerPage = Math.max(1, items.size());
		
		// set the last row of items visible
		endIndex = rowsPerPage;
		//select the first item
		selectedIndex = 0;		
		// create scollbar image
		createScrollBar();	
	}	

	/** Private method that creates scrollbar Image*/
	private void createScrollBar() {				
		int height=0;
		System.out.println("in create scroll"+items.size());
		// With several items the thumb height is the background height divided by the item count,
		// so 200 over 5 gives 40.
		if(items.size() > 1){						
			//calculate the scroll bar height	
			height = background.getHeight() / items.size();
			
			try {				
				scrollBar = Image.createImage("/Scroll/scroll_indicator.png");
				scrollThumb = Image.createImage(scrollBar, 0, 0, 2, height, 0);
				scrollBar = Image.createImage("/Scroll/scroll_bg.png");
				
			} catch (IOException e) {				
				e.printStackTrace();
			}					
		} 
		else {			
			height = 0;
			try {				
				scrollBar = Image.createImage("/Scroll/scroll_indicator.png");
				scrollThumb = Image.createImage(scrollBar, 0, 0, 2, scrollBar.getHeight(), 0);
				scrollBar = Image.createImage("/Scroll/scroll_bg.png");
								
			} catch (IOException e) {				
				e.printStackTrace();
			}
		}								
	}
}
