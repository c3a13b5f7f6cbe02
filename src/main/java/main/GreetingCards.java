/*
 * Acts as the MIDlet entry point: startApp first accepts the device only if the platform property
 * names one of a few model numbers, then runs a trial check backed by record stores, and shows
 * either the splash screen or a modal error alert whose Ok command ends the app. The constructor
 * fills the static instance and display fields that quitApp later relies on. Both destroyApp and
 * quitApp hand off to alarmManager so push registration happens on exit.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.AlarmManager;
import unnamed.SplashCanvas;
import unnamed.LanguageStore;

public class GreetingCards extends MIDlet {
	/**
	 * Set by the constructor so static helpers such as quitApp can reach the running MIDlet; it is
	 * null before construction and after quitApp.
	 */
	public static GreetingCards instance=null;
	public static LanguageStore language = new LanguageStore();

	public static Display display = null;
    public SplashCanvas splash=new SplashCanvas();
    public static AlarmManager alarmManager = null;
    
	public GreetingCards(){
		instance = this;
		display = Display.getDisplay(this);
	}
	/**
	 * The device check runs before the expiration check, so an unsupported device never creates
	 * the trial record stores.
	 */
	public void startApp() {
        if(checkAll())
        {
            if(checkExpiration())
            {
            	display.setCurrent(splash);
            }
            else
            {
    	        Alert alert = null;
    	        // Language 0 selects the Arabic message and any other value the English one.
    	        if(LanguageStore.selectedLanguage == 0)
    	            alert = new Alert("خطأ", "مدة صلاحية البرنامج انتهت", null, AlertType.ERROR);
    	        else
    	            alert = new Alert("Error", "sorry,this version is Expired", null, AlertType.ERROR);
                    // FOREVER keeps the alert up until the user presses Ok, and the CANCEL-typed
                    // command is the only way out, ending the MIDlet.
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(new Command("Ok", Command.CANCEL, 1));  
                    alert.setCommandListener(new CommandListener() {
                            public void commandAction(Command command, Displayable displayable)
                            {
                                    if(command.getCommandType() == Command.CANCEL)
                                            notifyDestroyed();
                            }
                    });

                    display.setCurrent(alert);
            }

        }
        else
        {
	        Alert alert = null;
		    if(LanguageStore.selectedLanguage == 0)
		        alert = new Alert("خطأ", "هذا التطبيق غير مناسب.", null, AlertType.ERROR);
		    else
		        alert = new Alert("Error", "sorry,this version is uncompatable with this device", null, AlertType.ERROR);
                    alert.setTimeout(Alert.FOREVER);
                    alert.addCommand(new Command("Ok", Command.CANCEL, 1));  
                    alert.setCommandListener(new CommandListener() {
                            public void commandAction(Command command, Displayable displayable)
                            {
                                    if(command.getCommandType() == Command.CANCEL)
                                            notifyDestroyed();
                            }
                    });

                    display.setCurrent(alert);
        }
	}
	public void pauseApp() {
	}
	public void destroyApp(boolean arg0) {
		if(alarmManager!=null)
		{
			alarmManager.registerPush();
		}
	}
    /**
     * Calls destroyApp first so push registration runs before the MIDlet is destroyed; instance
     * must be non-null, so a second call would fail.
     */
    public static void quitApp()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
        display = null;
    }

    public static boolean checkAll()
    {
        // A plain substring test: any platform string containing one of the listed numbers passes,
        // so a model string like "2630b" is accepted too.
        final String platform = System.getProperty("microedition.platform");
        // Supported device model numbers
        if(platform.indexOf("2630")!=-1)
                return true;
        else if(platform.indexOf("2600")!=-1)
                return true;
        else if(platform.indexOf("2760")!=-1)
                return true;
        else if(platform.indexOf("2670")!=-1)
                return true;
        else
        	return false;
    }

    // Returns true while the application may still be used
    public boolean checkExpiration()
    {
    	RecordStore rs_ex;
        try  
        {  
        	// Opening with create=false throws when the "Expiration" store is missing, sending
        	// control to the catch block; if it exists, the app was already marked expired and is
        	// refused immediately.
        	rs_ex = RecordStore.openRecordStore("Expiration", false);
        	rs_ex.closeRecordStore();
            return false;   // application expired
        }  
        catch(RecordStoreException ex)  
        {  
        	long userdate=0;
        	try
            {
        		rs_ex = RecordStore.openRecordStore("ExpDate", true);
                // On first run the current day, in seconds, is stored as an 8-byte long in record
                // 1; later runs read it back, so the stored value is always the first-run date.
                if(rs_ex.getNumRecords() ==0)  
                {  
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();  
                    DataOutputStream dos = new DataOutputStream(bos);  
                    userdate = getCurrentDate();
                    dos.writeLong(userdate);  
                    byte[] username = bos.toByteArray();  
                    rs_ex.addRecord(username, 0, username.length);  
                    rs_ex.closeRecordStore();  
                }
                else
                {
                	byte[] username = rs_ex.getRecord(1);  
                    ByteArrayInputStream bis = new ByteArrayInputStream(username);  
                    DataInputStream dis = new DataInputStream(bis);  
                    userdate = dis.readLong();
                    rs_ex.closeRecordStore();
                }
            }
            catch(Exception exc)    
            {  
                exc.printStackTrace();  
                // A failure reading or writing the first-run date refuses access but writes no
                // marker, so the next launch tries again.
                return false;
            } 

            if(getCurrentDate() < getExp_Date())
            {
            	return true;
            }

            // Installs first run before the cutoff keep working after it; for example a userdate
            // one day (86400 seconds) before the cutoff still returns true.
            if(getCurrentDate() >= getExp_Date() &&  // date has expired
            		userdate < getExp_Date() ) // first run was before the expiration date
            {
            	return true; // Continue to Application Content without saving "Expiration" on new rs.
            }
                    
            try  
            {  
            	// Creating the empty marker store makes every later launch fail at the first open
            	// without doing any date work.
            	rs_ex = RecordStore.openRecordStore("Expiration", true);
                rs_ex.closeRecordStore();
            }  
            catch(RecordStoreException exc)  
            {  
                exc.printStackTrace();  
            }
            return false;
        } 
    }
    
    public long getExp_Date()
    {
    	// Starts from now and overrides year, month, day and time fields; milliseconds are left
    	// from now, but dividing by 1000 drops them, giving seconds comparable with
    	// getCurrentDate.
    	final Calendar calendar = Calendar.getInstance();
    	calendar.setTime(new Date());
    	calendar.set(Calendar.YEAR, 2009);
    	calendar.set(Calendar.MONTH, 6);
    	calendar.set(Calendar.DATE, 1);
    	calendar.set(Calendar.HOUR, 0);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.SECOND, 0);
    	return calendar.getTime().getTime() / 1000;
    }
    
    public long getCurrentDate()
    {
    	// Same truncation as getExp_Date, so both values are in seconds and compared on the same
    	// scale.
    	final Calendar calendar = Calendar.getInstance();
    	calendar.setTime(new Date());
    	calendar.set(Calendar.HOUR, 0);
    	calendar.set(Calendar.MINUTE, 0);
    	calendar.set(Calendar.SECOND, 0);
    	return calendar.getTime().getTime() / 1000;
    }
}
