/*
 * Shows a scrollable, full-screen list of scheduled greetings, one CardTemplate row per alarm,
 * where each row's index field points into GreetingCards.alarmManager.alarms. The constructor
 * picks a row height and calls initialize, which loads the images, sizes the visible window and
 * then loads the scroll bar images. keyPressed moves a window defined by end and pointer, toggles
 * an alarm on the left soft key and opens AlarmEditForm on fire. paint redraws the window from
 * that same state. Toggling writes the new state back into the shared alarm list and calls
 * scheduleNext.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GreetingCards;

/** 
 * Full-screen canvas that lists the scheduled greetings and lets the user
 * enable, disable or edit them.
 */
public final class ScheduleCanvas extends Canvas {
	/**
	 * Rows to show, each cast to CardTemplate; the caller's Vector is kept, not copied.
	 */
	public Vector items;
	/**
	 * Row of the selection inside the visible window, from 0 to item_count - 1, not an index into
	 * items.
	 */
	private int pointer = -1;
	private Image background_im = null;
	/**
	 * Number of rows that fit between header and footer, capped at items.size().
	 */
	private int item_count = 0;
	private int item_h;
	/**
	 * Exclusive end of the visible window in items, so rows end - item_count up to end - 1 are
	 * shown; initialize resets it because item_count is still 0 here.
	 */
	public int end = item_count;
	/**
	 * 2 paints each row as a colour swatch, 1 reserves room for the row image when truncating
	 * text, and any other value truncates against the scroll bar only.
	 */
	public int display_type;
	private Image indicator_im;
	private Image pointer_im;
	/**
	 * 1 puts the scroll bar on the right with text on the left; any other value mirrors the
	 * layout.
	 */
	private int scroll_pos = 0;
	public Displayable previousScreen;
	public Image btm_im;
	public Image top_im;
	public Font menuFont = Font.getFont(Font.FACE_MONOSPACE,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	public Image onImage;
	 public Image offImage;
	
	public ScheduleCanvas(Image background_im, Vector items, int scroll_pos) {
		  setFullScreenMode(true);
		 
		// Rows are 28 pixels high on 128-pixel-wide screens and 48 pixels high on all others.
		if (getWidth() == 128) {
			item_h = 28;
		} else {
			item_h = 48;
		}
		this.background_im = background_im;
		initialize(background_im, items);
		this.scroll_pos = scroll_pos;
	}

	private void showAlert(String message) {
		// Returns if an alert is already showing so alerts do not stack; after dismissal the
		// display returns to this canvas.
		if (GreetingCards.display.getCurrent() instanceof Alert) {
			return;
		}

		Alert alert = new Alert((GreetingCards.language.getString(15)), message, null,
				AlertType.CONFIRMATION);
		// The alert stays until the user dismisses it.
		alert.setTimeout(Alert.FOREVER);
		GreetingCards.display.setCurrent(alert, this);
	}

	private int selectedIndex() {
		
		System.out.println("selected index="+(pointer + (end - item_count)));

		// Window start plus row offset; with 5 items, 3 visible rows, end 4 and pointer 2, this
		// gives 1 + 2 = 3.
		return pointer + (end - item_count);
	}

	public final void keyPressed(int keyCode) {

		System.out.println("code="+keyCode);

		if (keyCode == -6 && items.size() > 0) {
			// Left soft key: toggle the selected alarm on or off, when the list has one
			int pos = selectedIndex();
			// Each row carries the index of its alarm in alarmManager.alarms.
			CardTemplate item = (CardTemplate) items.elementAt(pos);
			Greeting alarm = (Greeting) GreetingCards.alarmManager.alarms.elementAt(item.index);
			System.out.println("before");
			System.out.println("item text " +  item.description);
			System.out.println("image name " + alarm.title);
			System.out.println("current state " + alarm.selected);
			System.out.println("send date " + alarm.date);
			System.out.println("Tel " + alarm.text);
			// Flips the alarm and swaps the row icon to match; paint picks the left soft key label
			// from the same flag.
			if (alarm.selected) {
				alarm.selected = false;
				item.image = offImage;
				
			} else {
				item.image = onImage;
				alarm.selected = true;
				
			}
			items.setElementAt(item, pos);
			GreetingCards.alarmManager.alarms.setElementAt(alarm, item.index);
			// The alarm list has changed, so the next alarm is scheduled again from the updated
			// flags.
			GreetingCards.alarmManager.scheduleNext();
			
			System.out.println("After");
			repaint();
		}else if (keyCode == -7) {
			// Right soft key: go back to the previous screen.
			System.out.println("-7");
			GreetingCards.display.setCurrent(previousScreen);
			items = null;
		}

		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.DOWN) {
			System.out.println("graphic List down");

			// From the last visible row, DOWN slides the window while rows remain below; otherwise
			// it wraps to the first row. With 5 items and 3 visible rows, pressing DOWN from index
			// 4 sets end 3 and pointer 0.
			if (pointer == item_count - 1) {
				if (end < items.size()) {
					end++;
				} else {
					end = item_count;
					pointer = 0;
				}
			} else {
				pointer++;
			}

			repaint();
		} else if (gameAction == Canvas.UP) {
			System.out.println("graphic List up");

			// At the top row, UP only slides the window back and stops at the first item without
			// wrapping.
			if (pointer == 0) {
				if (end > item_count) {
					end--;
				}
			} else {
				pointer--;
			}

			
		
			repaint();
		} else if (gameAction == Canvas.FIRE && items.size() > 0) {
			System.out.println("in fire");
			// Open the editor for the selected alarm
			GreetingCards.display.setCurrent(new AlarmEditForm(((CardTemplate) items.elementAt(selectedIndex())).index, this));
		}
	}

	public final void paint(Graphics g) {
	
		int th = top_im.getHeight();
	
		g.setFont(menuFont);
		// The background, scroll track and thumb are drawn before the header and footer, so those
		// bars cover anything that overlaps them.
		g.drawImage(background_im, 0, top_im.getHeight(), Graphics.TOP
				| Graphics.LEFT);
 
		if (scroll_pos == 1) {
			// Draw the scroll bar on the side specified
			g.drawImage(indicator_im, getWidth() - 6, th + 0, Graphics.TOP
					| Graphics.LEFT);
			// The thumb moves one thumb height per item; for example, with a 240-pixel list area
			// and 8 items it is 30 pixels high and sits at th + 90 for index 3.
			g.drawImage(pointer_im, getWidth() - 4, th
					+ ((pointer + (end - item_count)) * pointer_im.getHeight()),
					Graphics.TOP | Graphics.LEFT);
		} else {
			g.drawImage(indicator_im, 0, th + 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(pointer_im, 2, th + ((pointer + (end - item_count))
					* pointer_im.getHeight()), Graphics.TOP | Graphics.LEFT);
		}
		
		g.drawImage(top_im, 0, 0, Graphics.TOP | Graphics.LEFT);
		g.drawImage(btm_im, 0, getHeight() - btm_im.getHeight(), Graphics.TOP | Graphics.LEFT);
		g.drawString(GreetingCards.language.getString(41), getWidth()
				- menuFont.stringWidth(GreetingCards.language.getString(41)) - 2,
				getHeight() - 20, Graphics.TOP|Graphics.LEFT);
		if (LanguageStore.selectedLanguage==0){
			g.drawString("جدولة مواعيد الارسال", getWidth()-3,
					3, Graphics.TOP | Graphics.RIGHT);
		}else{
			g.drawString("Image Schedule", 2,
					3, Graphics.TOP | Graphics.LEFT);
		}
		 
		System.out.println("pointer="+pointer);

		// With no rows, only the empty message is drawn; returning here avoids the selected-row
		// lookup below.
		if (items.size() == 0) {

			if (LanguageStore.selectedLanguage==0){
				g.drawString("لا يوجد جدول",
						getWidth() / 2 -
						 menuFont.stringWidth("لا يوجد جدول") / 2,
						 getHeight() / 2 -
						 menuFont.getHeight() / 2,
						 Graphics.TOP|Graphics.LEFT);
			}else{
				g.drawString("N0 Schedules",
						getWidth() / 2 -
						 menuFont.stringWidth("N0 Schedules") / 2,
						 getHeight() / 2 -
						 menuFont.getHeight() / 2,
						 Graphics.TOP|Graphics.LEFT);
			}
			return;
		}else {
			if (LanguageStore.selectedLanguage==0){
				g.drawString("تغيير",
						getWidth() / 2 -
						 menuFont.stringWidth("تغيير") / 2,
						 getHeight()-20,
						 Graphics.TOP|Graphics.LEFT);
			}else{
				g.drawString("Edit",
						getWidth() / 2 -
						 menuFont.stringWidth("Edit") / 2,
						 getHeight()-20,
						 Graphics.TOP|Graphics.LEFT);
			}
		}
		
		Greeting alarm = (Greeting) GreetingCards.alarmManager.alarms.elementAt(((CardTemplate) items.elementAt(selectedIndex())).index);
		if(alarm.selected){
			if (LanguageStore.selectedLanguage==0){
			g.drawString("إيقاف",
					2, 
					getHeight()-20,
					Graphics.TOP|Graphics.LEFT);
			}else{
				g.drawString("Disable",
						2, 
						getHeight()-20,
						Graphics.TOP|Graphics.LEFT);
			}
			
		}else{
			if (LanguageStore.selectedLanguage==0){
			g.drawString("تشغيل",
					2, 
					getHeight()-20,
					Graphics.TOP|Graphics.LEFT);
		}else{
			g.drawString("Enable",
					2, 
					getHeight()-20,
					Graphics.TOP|Graphics.LEFT);
		}
		}

		g.setColor(200, 150, 150);
		if (scroll_pos == 1) {
			// The highlight is drawn across the row at the pointer position, leaving the 6-pixel
			// scroll bar column uncovered.
			g.fillRect(0, top_im.getHeight() + ((pointer % item_count) * item_h),
					getWidth() - 6, item_h);
		} else {
			g.fillRect(6, top_im.getHeight() + ((pointer % item_count) * item_h),
					getWidth(), item_h);
		}
		g.setColor(0, 0, 0);
		String text = null;

		int cnt = -1;
		Image image;
		// Walks every item but draws only those inside the window; cnt counts drawn rows, so the
		// first visible item lands at the top.
		for (int i = items.size(), pos = 0; pos < i; pos++) {

			// Only draw the rows inside the visible window
			if (pos >= (end - item_count) && pos < end) {
				cnt++;
				int y = th
						+ ((cnt % item_count) * item_h);
				CardTemplate item = (CardTemplate) items.elementAt(pos);

				if (display_type == 2) {
					// Colour swatch: the description holds an RGB value
					g.setColor(Integer.parseInt(item.description));
					g.fillRect(10, y + 5, getWidth() - 20, item_h - 10);
				} else {

					if (display_type == 1) {
						// There is an image along with it
						image = item.image;
						text = item.description;
						boolean started = false;
						// Removes two characters at a time until the text fits, then replaces one
						// more with "..", so a shortened label ends in dots.
						while (g.getFont().stringWidth(text) > (getWidth()
								- image.getWidth() - indicator_im.getWidth() - 8)) {
							started = true;
							text = text.substring(0, text.length() - 2);
						}

						if (started) {
							text = text.substring(0, text.length() - 1) + "..";
						}
					} else {
						// No image
						text = item.description;
						boolean started = false;
						while (g.getFont().stringWidth(text) > (getWidth()
								- indicator_im.getWidth() - 8)) {
							started = true;
							text = text.substring(0, text.length() - 2);
						}

						if (started) {
							text = text.substring(0, text.length() - 1) + "..";
						}
					}
					
					// Text and status icon swap sides to follow the scroll bar side chosen by
					// scroll_pos.
					if (scroll_pos == 1) {
						g.drawString(text, 5, y + 15, Graphics.TOP
								| Graphics.LEFT);
						// alarm state icon
						g.drawImage(item.image, getWidth()
								- (item.image.getWidth() + 8), y + 1,
								Graphics.TOP | Graphics.LEFT);
					} else {
				
						g.drawString(text, getWidth() - 5, y + 15, Graphics.TOP
								| Graphics.RIGHT);
						// alarm state icon
						g.drawImage(item.image, 8, y + 1, Graphics.TOP
								| Graphics.LEFT);
					}
				}
			}
		}
	}

	private void clearItems() {
		if (items.size() > 0) {
			items.removeAllElements();
		}

		pointer = -1;
	}

	private void initialize(Image background_im, Vector items) {
		System.out.println("----->> initialize" + items.size());
		this.items = new Vector();
		// clearItems empties the fresh Vector, not the caller's list, before items is replaced.
		clearItems();
		this.items = items;
		this.background_im = background_im;
		try {
			
			onImage = Image.createImage("/scedual_on.png");
			offImage = Image.createImage("/scedual__off.png");
			btm_im = Image.createImage("/footer.png");
			top_im = Image.createImage("/Header.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// List area height; item_h must already be set by the constructor, since it is the
		// divisor.
		int height = getHeight()- btm_im.getHeight()-top_im.getHeight();
		item_count = height / item_h;

		if (this.items.size() < item_count) {
			item_count = this.items.size();
		}

		end = item_count;
		pointer = 0;
		loadScrollImages();
	}

	private void loadScrollImages() {
		// Splits the list area evenly per item, using Math.max so an empty list does not divide by
		// zero.
		int pointer_h = (getHeight() - btm_im.getHeight()-top_im.getHeight()) / Math.max(1, items.size());
		try {
			indicator_im = Image.createImage("/Scroll/scroll_indicator.png");
			if (pointer_h > indicator_im.getHeight()) {
				pointer_h = indicator_im.getHeight() - 2;
			}

			// The thumb is a 2-pixel-wide strip cut from the top of the indicator image; the track
			// image then replaces indicator_im.
			pointer_im = Image.createImage(indicator_im, 0, 0, 2, pointer_h,
					0);
			indicator_im = Image.createImage("/Scroll/scroll_bg.png");
		} catch (Exception e) {
			showAlert(e.getMessage());
			e.printStackTrace();
		}
	}
}
