/*
 * Timer task that, when the timer fires, hands the alarm vector it was built with to the shared
 * alarm manager's raiseAlarms.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import main.GreetingCards;

public  final class AlarmTask extends TimerTask{
	public Vector alarms ;

	    public AlarmTask(Vector alarms){
	    	System.out.println("in Task");
	        this.alarms=alarms;
	       }
	    public final void run() {

	    	System.out.println("in run");
	    	GreetingCards.alarmManager.raiseAlarms(alarms);
	    }
}
