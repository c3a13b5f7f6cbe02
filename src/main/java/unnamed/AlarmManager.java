package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.PushRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import main.GreetingCards;

/**
 * Keeps the scheduled greetings in memory, persists them to the "contactInfo" record store as
 * comma-joined strings, and drives a Timer plus a PushRegistry alarm for the next due one.
 */
public final class AlarmManager {
  public Vector alarms ;
  private Timer timer ;
  private Greeting nextAlarm ;
  public int suspended = 0;

  public boolean containsImage(String imageName) {

    Greeting tempAlarm;
    int n ;
    boolean found = false;
    int j = 0;
    n = alarms.size(); 
    while(j < n && !found) {
     tempAlarm = (Greeting )GreetingCards.alarmManager.alarms.elementAt(j);
     found = tempAlarm.title.equals(imageName);
     j++ ;
    }
    return found;
  }

  public AlarmManager() {
    loadAlarms();
  }

  private void loadAlarms() {

    
    long time = 0 ;
    
    alarms = new Vector();
    
    System.out.println("in read size"+alarms.size());
    
    String info ;

    ByteArrayInputStream inputIS = null;
    DataInputStream inputDS = null;
    RecordStore rs = null;
    String image = null;
    int numRecords ;

    try {

      // open record 
      rs = RecordStore.openRecordStore("contactInfo", false);
      // get num of records
      numRecords = rs.getNumRecords();

      System.out.println("num of records="+numRecords);

      if(numRecords > 0) {
       
	for(int i= 0; i < numRecords; i++) {
        // Record IDs are read as 1..numRecords, so this relies on the store holding consecutive
        // IDs starting at 1 with none deleted.
        byte data[] = rs.getRecord(i+1);    
        // create a DataInputStream from the byte data
	inputIS = new ByteArrayInputStream(data);
	inputDS = new DataInputStream(inputIS);
        info  = inputDS.readUTF();
        System.out.println("read info  :"+info );

        //extract alarm attributes from the comma delimited string
        String state;

        // Each record is "selected,sender,title,text,time", e.g.
        // "true,Ann,CARD1,5551234,1200000000000"; sender and title must not contain commas, or the
        // fields shift.
        String temp2= info.substring(info.indexOf(",")+1, info.length());

        System.out.println("temp2  :"+temp2);


        state = info.substring(0, info.indexOf(","));
        System.out.println("state :"+state);


        String contact = temp2.substring(0,temp2.indexOf(","));
        System.out.println("contact name  :"+contact);
        String temp= temp2.substring(contact.length()+1,temp2.length());
        System.out.println("temp  :"+temp);

        image = temp.substring(0,temp.indexOf(","));
         
        System.out.println("read info image name :"+image);
        // The phone number is everything between the first comma after the title and the last
        // comma, so only the text field may contain commas.
        String tel = temp.substring(temp.indexOf(",")+1,temp.lastIndexOf(','));
        System.out.println("contact tel  :"+tel);
        
        // The time is taken after the last comma, as milliseconds since the epoch; a non-numeric
        // tail throws NumberFormatException, which no catch below handles.
        String timeS = info.substring(info.lastIndexOf(',')+1,info.length());
        time = Long.parseLong(timeS); 

        Greeting alarm = new Greeting();
        alarm.title = image;
        if(state.equals("true"))
          alarm.selected = true;
        else  alarm.selected = false;
        alarm.text = tel; 
	alarm.date = new Date(time);
       	alarm.sender = contact;
	alarms.addElement(alarm);
      
	inputIS = null;
        inputDS = null;
       }// end of for loop
      }

    }
    catch (RecordStoreNotOpenException rsnoe) {
      rsnoe.printStackTrace();
    }
    catch (RecordStoreFullException rsfe) {
      rsfe.printStackTrace();
    } catch (RecordStoreNotFoundException rsnfe) {
      // create a new record store
      try {
        // Creating the store and recursing reads an empty store, so this recursion ends after one
        // level with an empty list.
        rs = RecordStore.openRecordStore("contactInfo", true);
        // try to read again 
        loadAlarms();
       }
       catch (RecordStoreException rse) {
       }
    } catch (RecordStoreException rse) {
      // print for debugging
      rse.printStackTrace();
    }
    catch (IOException ioe) {
      // print for debugging
      ioe.printStackTrace();
    }
    finally {
      try {
        // close the data streams
        if (inputIS != null) {
          inputIS.close();
        }
        if (inputDS != null) {
          inputDS.close();
        }
      }
      catch (IOException ioe) {
       ioe.printStackTrace();
      }
      try {
        // close the record store
        if (rs != null) {
        rs.closeRecordStore();
        }
      }
      catch (RecordStoreNotOpenException rsnoe) {
        rsnoe.printStackTrace();
      } catch (RecordStoreException rse) {
        rse.printStackTrace();
      }
    }

   System.out.println("out read size"+alarms.size());

  }

  /**
   * Returns the first selected alarm whose time equals the given millisecond value exactly, or -1.
   */
  private int indexOfAlarmAt(long time) {
    int k = -1 ;
    if(alarms.isEmpty()) return k ;
    // get index
    boolean found = false ;
    int j = 0 ;
    while(j < alarms.size() && !found) {
      Greeting alarm =  (Greeting ) alarms.elementAt(j);
      if(alarm.selected && alarm.date.getTime() == time) {
        found  = true ;
        k = j ;
      }
      j++ ;
    }
    return k ;
  }

  /**
   * Returns null only when the list is empty; otherwise a possibly empty vector of every selected
   * alarm due at exactly this time, each with its own number and card.
   */
  private Vector getAlarmsAt(long time) {
    Vector dueAlarms = null ;
    if(alarms.isEmpty()) {
      System.out.println("no pims");
      return dueAlarms ;}

    dueAlarms = new Vector() ;

    for(int j = 0; j < alarms.size(); j++) {
      Greeting alarm =  (Greeting ) alarms.elementAt(j);
      if(alarm.selected && alarm.date.getTime() == time) 
        dueAlarms.addElement(alarm);
    }
    return dueAlarms ;
  }

   /**
    * Duplicate check: same time, same number and same card title, regardless of the selected flag.
    */
   private int findAlarmIndex(long time ,  String num , String greetingCard) {

    int k = -1 ;
    if(alarms.isEmpty()) return k ;
    // get index
    boolean found = false ;
    int j = 0 ;
    while(j < alarms.size() && !found) {
      Greeting alarm =  (Greeting ) alarms.elementAt(j);
      if(alarm.date.getTime() == time &&  alarm.text.equals(num) 
                                             && greetingCard.equals(alarm.title)      
                       ) {
        found  = true ;
        k = j ;
      }
      j++ ;
    }
    return k ;
  }

  /**
   * Returns the first selected alarm later than the given time, or -1; an empty list gives 0, not
   * -1, so callers check for emptiness first.
   */
  private int findNextIndex(long time) {
    if(alarms.isEmpty()) return 0;
    int k = -1 ;
    boolean found = false ;
    int j = 0 ;
    while(j < alarms.size() && !found) {
      Greeting alarm =  (Greeting ) alarms.elementAt(j);
      if(alarm.selected && time < alarm.date.getTime()) {
        found = true ;
        k = j ;
      }
      j++ ;
    }
    return k;
  }


  /**
   * Inserts after every alarm at or before its time, switched on or not, to keep the list in time
   * order.
   */
  private void insertAlarm(Greeting alarm) {
    System.out.println("in add");
    int k = 0;
    while(k < alarms.size() && ((Greeting) alarms.elementAt(k)).date.getTime() <= alarm.date.getTime())
      k++;
    alarms.insertElementAt(alarm , k);
  }

  public void updateAlarm(Greeting oldAlarm,Greeting alarm){
    boolean match = false ;
    int i = 0;
    Greeting tempAlarm;
   // gets the right alarm from object index vector by comparing the info of the new one with the old one

    while(i < alarms.size() && !match) {
       tempAlarm = (Greeting )alarms.elementAt(i);
       // Dates are compared by reference, so the old alarm must be the same Date instance as the
       // stored one, not merely an equal time.
       match = (tempAlarm.date == oldAlarm.date )

                &&   (tempAlarm.title.equals(oldAlarm.title))
        	&&    (tempAlarm.text.equals(oldAlarm.text))
                && (tempAlarm.selected == oldAlarm.selected);
       i++;
    }
    // take the old alarm out and put the new one at its place in time order
    if(match) {
      alarms.removeElementAt(i-1);
      insertAlarm(alarm);
    }
    scheduleNext();
  }

  private Greeting getAlarm(int k) {
    System.out.println("in get alarm:"+((Greeting)alarms.elementAt(k)).text);
    return (Greeting ) alarms.elementAt(k);
  }

  public void scheduleNext() {
    System.out.println("in select");
    // While suspended by setEnabled(false), no timer is started.
    if(suspended == 1) return ;
    int k ;
    long currentTime;

    Date now = new Date();
    Calendar cal = Calendar.getInstance();
    cal.setTime(now);
    // Seconds and milliseconds are cleared so an alarm set for the current minute still counts as
    // later than now.
    cal.set(Calendar.SECOND , 0);
    cal.set(Calendar.MILLISECOND , 0 );
    now = cal.getTime();
    currentTime = now.getTime();

    if(alarms.isEmpty()) {
      if(nextAlarm != null && timer != null) {
        timer.cancel();
        timer = null ;
      }
      return ;
    }
   System.out.println("current time"+(new Date(currentTime)));
    
    if((k = findNextIndex(currentTime)) < 0)
      return ;
    System.out.println("nereast alarm index"+k);
    // check for next day
    Greeting alarm = (Greeting) alarms.lastElement();
    cal = Calendar.getInstance();
    cal.setTime(alarm.date);
    cal.set(Calendar.SECOND , 0);
    cal.set(Calendar.MILLISECOND , 0 );
    long nextAlarmTime = cal.getTime().getTime();
    System.out.println("nereast alarm"+(new Date(nextAlarmTime)));
    // If now is past the last alarm in the list, wrap to the first one, treated as the next day's.
    if(currentTime >= nextAlarmTime ) k = 0 ;
    nextAlarm = getAlarm(k);
    long timerTime =  nextAlarm.date.getTime();
    Date alarmDate = nextAlarm.date;
    cal = Calendar.getInstance();
    cal.setTime(alarmDate);
    int nextHour = cal.get(Calendar.HOUR);
    int nextMinute = cal.get(Calendar.MINUTE);
    cal.setTime(new Date());
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.HOUR, nextHour);
    cal.set(Calendar.MINUTE, nextMinute);
    cal.set(Calendar.MILLISECOND, 0);
    alarmDate = cal.getTime();

    Vector tempVector ;
    tempVector=getAlarmsAt(timerTime);
    if (tempVector==null) return ;

   // Only one timer runs at a time; a previous pending one is cancelled before the new one is
   // scheduled.
   if(timer != null) {
      timer.cancel();
      timer = null ;
    }
    System.out.println("timer time:"+(new Date(timerTime)));
    AlarmTask timerTask = new AlarmTask(tempVector);
    timer = new Timer();
    timer.schedule(timerTask , new Date(timerTime));
    System.out.println("after timer");
  }

  /**
   * Called when the timer fires with the alarms due at nextAlarm's time; the entries are removed
   * first so the scheduleNext call at the end picks the following alarm.
   */
  public void raiseAlarms(Vector dueAlarms) {
    System.out.println("in raise alex");

// removes the raised items
    removeRaised(dueAlarms.size());
// return to the previous canvas if this canvas is raised with an alarm
    if (GreetingCards.display.getCurrent() instanceof ScheduleCanvas){
       // The previous screen is cast to CardCanvas, so a ScheduleCanvas must have been opened from
       // one.
       CardCanvas previousScreen = (CardCanvas) ((ScheduleCanvas) GreetingCards.display.getCurrent()).previousScreen;
       GreetingCards.display.setCurrent(previousScreen);
    }
// if this is a picture let the sending controlled by smscardform
    for (int i=0;i<dueAlarms.size();i++) {
      System.out.println("1 item:"+i);
      // Each due alarm is sent its own card. Titles containing "PICSMS" are sent as picture
      // messages through SmsCardForm; all others go as text through MessageSender2.
      Greeting due = (Greeting) dueAlarms.elementAt(i);
      if (due.title.indexOf("PICSMS") >= 0) { 
        SmsCardForm smsCardForm = new SmsCardForm ();
        smsCardForm.sendMessage(due.text,due.title);
      } else{
        MessageSender2  sender = new MessageSender2 ();
        sender.sendMessage(due.title,due.text);
       }
    }

    scheduleNext();
  }

  /**
   * Removes size consecutive entries starting at the first one with nextAlarm's time, which
   * assumes all recipients of that time sit next to each other in the list.
   */
  private void removeRaised(int size) {

    System.out.println("in remove"+size);
    System.out.println("alarm list size before remove="+alarms.size());
    int k ;
    Vector schedules = new Vector();

   // find the raised alarm
    boolean found;
    found = false;
    k=-1;
    for (int i=0;!found && (i<alarms.size());i++) {

      Greeting item  = (Greeting) alarms.elementAt(i);
      System.out.println("existeing alarms"+item.date);
      System.out.println("current alarm"+nextAlarm.date);
      if (nextAlarm.date.getTime()==item.date.getTime()) {
        System.out.println("rasied alarm"+item.date);
        found=true;
        k=i;
      }
    }
    
    System.out.println("k="+k);
  // remove the items from the raised alarm size of it recepients
  for(int i = 0; i < size; i++) {
      // If no entry matched, k stays -1 and removeElementAt throws.
      alarms.removeElementAt(k);
  }
   System.out.println("alarm list size after remove="+alarms.size());
}

  
 /**
  * Sets the selected flag on every alarm, then either resumes scheduling or suspends it and stops
  * the pending timer.
  */
 public void setEnabled(boolean enable) {

    Greeting alarm ;
    //update the select field of all items according to the enable value
    for(int j = 0; j < alarms.size(); j++) {
      alarm = (Greeting) alarms.elementAt(j);
      alarm.selected = enable ;
      alarms.setElementAt(alarm , j);
    }

    if(enable) {
      suspended =0;
      scheduleNext();
    } else {
      suspended =1;
      if(timer != null) {
        timer.cancel();
        timer = null ;
      }
    }
  }


  public Alert addAlarm(Greeting alarm) {

    Alert alert ;
    // A duplicate is rejected with an error alert; otherwise the alarm is inserted in order and
    // the timer is rescheduled.
    int k = findAlarmIndex(alarm.date.getTime() , alarm.text , alarm.title);

    if(k != -1) {
      alert = new Alert("warning", "Duplicated alarm",
                                   null  , AlertType.ERROR);
        alert.setTimeout(1500);
    }
    else  { 
      insertAlarm(alarm);
      alert = new Alert("confirmation", "added successful:", null , AlertType.CONFIRMATION);
      alert.setTimeout(1500);
      scheduleNext();
     }
    return alert;
  }



  public void scheduleFirstAlarm() {
    int k ;
    Date now = new Date();
    Calendar cal = Calendar.getInstance();
    cal.setTime(now);
    // Alarms are stored on whole minutes, so seconds and milliseconds are cleared to match one
    // due in the current minute.
    cal.set(Calendar.SECOND , 0);
    cal.set(Calendar.MILLISECOND , 0);
    now = cal.getTime();
    long currTime = now.getTime();
    if((k = indexOfAlarmAt(currTime)) != -1) {
      nextAlarm = getAlarm(k);
       // get all recipients here
      AlarmTask timerTask = new AlarmTask(getAlarmsAt(currTime)) ;
      Timer startTimer = new Timer() ;
      // Alarms due right now are raised after a two-second delay instead of at a fixed date.
      startTimer.schedule(timerTask ,2000L);
    } else  {
      if(!alarms.isEmpty()) {
       // all objects must be here to get numbers
        scheduleNext();
      }
    }
  }

  private void saveAlarms() {
    System.out.println("in save size"+alarms.size()); 
    RecordStore rs = null;
    
    /* Now write the preference data to the record store */
    ByteArrayOutputStream outputBAOS = null;
    
      DataOutputStream outputDOS = null;
      try {
          // the store is written anew, so no record of an earlier save is left behind
          try {
            RecordStore.deleteRecordStore("contactInfo");
          } catch (RecordStoreNotFoundException rsnfe) {
          }
          rs = RecordStore.openRecordStore("contactInfo", true);
          outputBAOS = new ByteArrayOutputStream();
          outputDOS = new DataOutputStream(outputBAOS);
          if(!alarms.isEmpty()) {
            Greeting temp = (Greeting) alarms.elementAt(0);
            // Same field order as loadAlarms parses: selected, sender, title, text, time in
            // milliseconds.
            String info = temp.selected+","+temp.sender+","+temp.title+","+ temp.text+","+temp.date.getTime() ;
            System.out.println("save info:"+info);
            outputBAOS = new ByteArrayOutputStream();
            outputDOS = new DataOutputStream(outputBAOS);
            // write the info to the DataOutputStream
            outputDOS.writeUTF(info);
            // get the byte array from the ByteArrayOutputStream
            byte data[] = outputBAOS.toByteArray();
            // The store is empty here, so the records are the alarms in list order from id 1.
            rs.addRecord(data,0,data.length);

            for(int j = 1 ; j < alarms.size(); j++) {
              temp = (Greeting) alarms.elementAt(j);
              info = temp.selected+","+temp.sender+","+temp.title+","+ temp.text+","+temp.date.getTime() ;
              outputBAOS = new ByteArrayOutputStream();
              outputDOS = new DataOutputStream(outputBAOS);
              // write the info to the DataOutputStream
              outputDOS.writeUTF(info);
              // get the byte array from the ByteArrayOutputStream
              data = outputBAOS.toByteArray();
              System.out.println("info" + info);
              System.out.println("data size"+data.length+":"+data);
              rs.addRecord(data,0,data.length);
            }
          }
          else return;
      }
      catch (RecordStoreNotFoundException rsnfe) {
        rsnfe.printStackTrace();
        // create record store
        try {
          rs = RecordStore.openRecordStore("contactInfo", true);
          // record store created, call method again
         saveAlarms();
        } catch (RecordStoreException rse) {
          rse.printStackTrace();
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      finally {
        // cleanup
        try {
          if (outputDOS != null) {
            outputDOS.close();
          }
        }
        catch(IOException ioe) {}
        try {
          if (outputBAOS != null) {
            outputBAOS.close();
          }
        } catch(IOException ioe) {}
        try {
          if (rs != null) {
            rs.closeRecordStore();
          }
        } catch (RecordStoreNotOpenException rsnoe) {
        } catch (RecordStoreException rse) {
        }
      }

      System.out.println("out read size"+alarms.size());

  }

   /**
    * Saves the list and registers the MIDlet to be woken up for the next alarm while the
    * application is not running; it does nothing when the list is empty or alarms are suspended,
    * and registers nothing when every later alarm is off.
    */
   public void registerPush(){
    if(alarms.isEmpty()) return ;
    if(suspended == 1) return ;
   // save alarm changes
    saveAlarms();
    String className = GreetingCards.instance.getClass().getName() ;
    Date now = new Date();
    Calendar cal = Calendar.getInstance();
    cal.setTime(now);
   
    // get current time
    long currTime = now.getTime();
    long pushTime;

    if(nextAlarm == null) {
     int k = -1 ; 
     k = findNextIndex(currTime);
    // check for next  day
     long nextAlarmTime = ((Greeting) alarms.lastElement()).date.getTime();
      // Wraps to the first alarm when now is past the last one, as in scheduleNext; with every
      // later alarm off there is nothing to wake for.
      if(currTime >= nextAlarmTime ) k = 0 ;
      if(k < 0) return ;
     nextAlarm = getAlarm(k);
    }
    long timerTime =  nextAlarm.date.getTime();
    Date alarmDate = new Date(timerTime);
    cal = Calendar.getInstance();
    cal.setTime(alarmDate);
    int nextMinute = cal.get(Calendar.MINUTE);
    // The wake-up is set on the alarm's day at 40 seconds before the alarm minute, so the MIDlet
    // is running when the timer is due; a minute of 0 gives -1, which the lenient Calendar rolls
    // back into the previous hour.
    cal.set(Calendar.SECOND, 20);
    cal.set(Calendar.MINUTE, nextMinute-1);
    now = cal.getTime();
    pushTime = now.getTime();
    System.out.println("pushed time:"+(new Date(pushTime)));
    try{
      PushRegistry.registerAlarm(className, pushTime);}
    catch (Exception e){e.printStackTrace();}
  }



}
