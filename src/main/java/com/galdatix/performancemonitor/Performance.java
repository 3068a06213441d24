/*
 * Shows live CPU, memory and battery figures as text and as achartengine pie charts. Two
 * java.util.Timer tasks poll ReadUsages on their own threads and post the results through Handlers
 * created in onCreate, so every view update runs on the main thread. A sticky battery broadcast
 * receiver feeds the battery pane. The chart methods return nothing; they overwrite the shared
 * fields prov, memv and batv, which callers then swap into the panes. onDestroy releases the
 * timers and the receiver, and the options menu opens KillProcess.
 */
package com.galdatix.performancemonitor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class Performance extends Activity {
	LinearLayout  proPane,memPane,batPane;
	TextView user=null,system=null,idle=null;
	TextView memUsed=null,memFree=null,memTotal=null;
	char[] preCVal=new char[8];
	String preMVal="";
	/**
	 * Chart views are rebuilt on each refresh, and a pane shows whichever instance the field holds
	 * when addView runs.
	 */
	View prov,batv,memv;
	int colr=Color.WHITE;
	Handler cpuhandler,memhandler;
	ScrollView sView;
	Context ct;
	/**
	 * These timers are started by readProcUsage and readMemoryUsage and cancelled in onDestroy.
	 */
	Timer Ctim, Mtim;
	BroadcastReceiver batReceiver;
	/**
	 * batF and batU take the latest battery percentages from the receiver. Being static, they are
	 * shared by every instance of this class.
	 */
	static int batU,batF,memU,memF,procU,procF;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.performance_layout);
		sView = (ScrollView)findViewById(R.id.ScrollView1);
		user=(TextView)findViewById(R.id.txtPBusy);
		system= (TextView)findViewById(R.id.sysPro);
		idle=(TextView)findViewById(R.id.txtPIdle);
		memUsed=(TextView)findViewById(R.id.TextViewMUsed);
		memFree=(TextView)findViewById(R.id.TextViewMFree);
		memTotal=(TextView)findViewById(R.id.TextViewMTotal);
		user.setTextColor(colr);
		system.setTextColor(colr);
		idle.setTextColor(colr);
		memUsed.setTextColor(colr);
		memFree.setTextColor(colr);
		memTotal.setTextColor(colr);
		user.setText("...");
		idle.setText("...");
		system.setText("...");
		// The timers and the receiver start before the panes are looked up. This works because
		// their UI work reaches the main thread as queued messages, so it runs only after onCreate
		// returns and proPane, memPane and batPane are set.
		readProcUsage();
		readMemoryUsage();
		readBatteryUsage();
		proPane = (LinearLayout)findViewById(R.id.LayCpuPie);
		memPane = (LinearLayout)findViewById(R.id.LayMemPie);
		batPane = (LinearLayout)findViewById(R.id.LayBatPie);
		// These are placeholder 50/50 and 25/50/25 charts, so the panes show something before the
		// first reading. drawPieChart fills both memv and batv.
		drawPieChart(50,50,"Busy","Idle");
		drawPieChartCPU(25,50,25,"User","System","Idle");
		proPane.addView(prov);
		memPane.addView(memv);
		batPane.addView(batv);
		if(sView!= null){
	        sView.setOnTouchListener(new View.OnTouchListener() {		
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	                // Refresh the battery readings while the user scrolls
	                if(event.getAction() == MotionEvent.ACTION_MOVE)
	                {readBatteryUsage();}
	                
	                // Returning false leaves the event unconsumed, so the ScrollView still
	                // scrolls.
	                return false;
	            }
	        });
		}
	}

	/**
	 * Builds one two-slice chart and assigns views built from it to both memv and batv, so a
	 * memory refresh also replaces batv and a battery refresh replaces memv; each caller adds only
	 * its own field. Slices go in as s2 then s1, so s2 takes the green renderer and s1 the red
	 * one.
	 */
	private void drawPieChart(double dbValue1,double  dbValue2,String s1,String s2) {
	    CategorySeries distributionSeries = new CategorySeries(null);    // Adding a slice with its values and name to the Pie Chart
	    distributionSeries.add(s2, dbValue2);
	    distributionSeries.add(s1, dbValue1);
	    // Instantiating a renderer for the Pie Chart
	    DefaultRenderer defaultRenderer  = new DefaultRenderer();
	    SimpleSeriesRenderer dstRenderer = new SimpleSeriesRenderer();
	    dstRenderer.setColor(Color.GREEN);
	    dstRenderer.setDisplayChartValues(true);
	    defaultRenderer.addSeriesRenderer(dstRenderer);
	    SimpleSeriesRenderer dstRenderer2 = new SimpleSeriesRenderer();
	    dstRenderer2.setColor(Color.RED);
	    dstRenderer2.setDisplayChartValues(true);
	    defaultRenderer.addSeriesRenderer(dstRenderer2);
	    defaultRenderer.setLabelsTextSize(15);
	    defaultRenderer.setLabelsColor(Color.WHITE);
	    defaultRenderer.setShowLegend(false);    // Disabling the Legend on Pie
	    defaultRenderer.setPanEnabled(false);
	    memv = ChartFactory.getPieChartView(this, distributionSeries, defaultRenderer);
	    batv= ChartFactory.getPieChartView(this, distributionSeries, defaultRenderer); 
	}

	/**
	 * Slices are added in reverse (s3, s2, s1). With the green, red and blue renderers, that makes
	 * Idle green, System red and User blue.
	 */
	private void drawPieChartCPU(double dbValue1,double  dbValue2,double  dbValue3,String s1,String s2,String s3) {
	    CategorySeries distributionSeries = new CategorySeries(null);    // Adding a slice with its values and name to the Pie Chart
	    distributionSeries.add(s3, dbValue3);
	    distributionSeries.add(s2, dbValue2);
	    distributionSeries.add(s1, dbValue1);
	    // Instantiating a renderer for the Pie Chart
	    DefaultRenderer defaultRenderer  = new DefaultRenderer();
	    SimpleSeriesRenderer dstRenderer = new SimpleSeriesRenderer();
	    dstRenderer.setColor(Color.GREEN);
	    dstRenderer.setDisplayChartValues(true);
	    defaultRenderer.addSeriesRenderer(dstRenderer);
	    SimpleSeriesRenderer dstRenderer2 = new SimpleSeriesRenderer();
	    dstRenderer2.setColor(Color.RED);
	    dstRenderer2.setDisplayChartValues(true);
	    defaultRenderer.addSeriesRenderer(dstRenderer2);
	    SimpleSeriesRenderer dstRenderer3 = new SimpleSeriesRenderer();
	    dstRenderer3.setColor(Color.BLUE);
	    dstRenderer3.setDisplayChartValues(true);
	    defaultRenderer.addSeriesRenderer(dstRenderer3);
	    defaultRenderer.setFitLegend(false);
	    defaultRenderer.setLabelsTextSize(15);
	    defaultRenderer.setLabelsColor(Color.WHITE);
	    defaultRenderer.setShowLegend(false);    // Disabling the Legend on Pie
	    defaultRenderer.setPanEnabled(false);
	    prov = ChartFactory.getPieChartView(this, distributionSeries, defaultRenderer);
	    }
	
	void readProcUsage(){
	       Ctim = new Timer();
	       cpuhandler=new Handler();
		   // The first run is after 10 ms, then it repeats every 4000 ms. ReadUsages.readProcUsage
		   // runs on the timer thread, and only the view updates are posted to the main thread.
		   Ctim.scheduleAtFixedRate(new TimerTask()
		    {
		       @Override
		        public void run()
		        {
		    	   
		    			   ReadUsages.readProcUsage();
		    			   cpuhandler.post(new Runnable()
					            {
					              public void run()
					              {
					      		    Double s=ReadUsages.sysPro,i;
					                Double u=ReadUsages.userPro;
					                user.setText(u+"%");
					    			system.setText(s+"%");
					            	// Idle is the remainder of 100; for example, system 12.5 and
					            	// user 30 give 57.5%.
					            	idle.setText(100-(s+u)+"%");
					            	i=100-(s+u);
					                drawPieChartCPU(u,s,i,"User","System","Idle");
					                // The old chart must be removed before the new prov is added,
					                // otherwise the pane would stack charts.
					                proPane.removeAllViews();
					                proPane.addView(prov);
					              }
					            });
		    	  
		        }
		    }
		         , 10, 4000 );
	   }

	void readMemoryUsage(){
		memhandler=new Handler();
		   Mtim = new Timer();
		   // The first run is after 1 ms, then it repeats every 5000 ms.
		   Mtim.scheduleAtFixedRate(new TimerTask()
		    {
		           @Override
		        public void run(){
			   ReadUsages.readMemUsage(); 
		      memhandler.post(new Runnable(){
		          public void run(){
		            	   // The pane is cleared first because drawPieChart below replaces memv
		            	   // with a new view.
		            	   memPane.removeAllViews();
		            	   memUsed.setText(ReadUsages.memUsed+" MB");
		            	   memFree.setText(ReadUsages.memFree+" MB");
		            	   memTotal.setText("Total memory "+ReadUsages.tMem+" MB");
		            	   drawPieChart(ReadUsages.memUsed,ReadUsages.memFree,"Used","Free"); 
		            	   memPane.addView(memv);
		               }
		           });
	         }
	    }, 1, 5000 );}

	/**
	 * Each call replaces the registered receiver; ACTION_BATTERY_CHANGED is sticky, so onReceive
	 * fires at once with the last status.
	 */
	private void readBatteryUsage(){
		final TextView  batEmp=(TextView)findViewById(R.id.TextViewBEmpty),
				batRem=(TextView)findViewById(R.id.TextViewBRem),
				batry = (TextView)findViewById(R.id.chargStat);
		batEmp.setTextColor(colr);
		batRem.setTextColor(colr);
		 BroadcastReceiver br = new BroadcastReceiver(){
		  @Override
		  public void onReceive(Context context, Intent intent) {
			  boolean isChrg=false ,usbCharge=false,acCharge=false;
			  // Removing the old view first lets the fresh batv from drawPieChart replace it
			  // instead of piling up.
			  batPane.removeAllViews();
		   float scale,level,curVal;
		   int batUsed,batFree;
		   // Missing extras read as -1.
		   level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		   scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		   int stat= intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		   // A full battery also counts as charging, so the plug and full checks below apply to
		   // it.
		   if(stat == BatteryManager.BATTERY_STATUS_CHARGING || stat == BatteryManager.BATTERY_STATUS_FULL){ 
			   isChrg=true;
		   }
		     if (isChrg){
		    	 int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		           usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
		            acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;
		          // If the plug is neither USB nor AC, neither branch runs and batry keeps its
		          // previous text.
		          if(usbCharge)
		          {batry.setText("On Usb Charging");}
		          if(acCharge)
		          {batry.setText("On AC Charging");}
		     
		         // This is checked after the plug type, so "Fully Charged" overrides it.
		         if(level==scale){
		        	 batry.setText("Fully Charged");
		         }
		     }
		         else{
		         // The low-battery test uses the raw level, not the computed percentage.
		         if(level<10){
		        	 batry.setText("Battery Low");}
		         else{batry.setText("");}
		         }
		   // With level 45 and scale 100, curVal is 0.45, so batFree rounds to 45 and batUsed to
		   // 100 - 45 = 55.
		   curVal=level / scale;
		   batUsed=Math.round(scale-(curVal*100));
		   batFree=Math.round(curVal*100);
		   batEmp.setText(batUsed+"%");
		   batRem.setText(batFree+"%");
		   drawPieChart(batUsed,batFree,"Empty","Left");
		   batPane.addView(batv);
		   batF=batFree;
		   batU=batUsed;
		  }
		 };
		 IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		 // The previous receiver is unregistered so that only one stays registered, since every
		 // scroll move calls this method again.
		 if (batReceiver != null)
			 unregisterReceiver(batReceiver);
		 batReceiver = br;
		 registerReceiver(br, filter);
		}

	@Override
	protected void onDestroy() {
		// Cancelling stops the timer threads, which would otherwise keep posting updates for a
		// destroyed activity. The receiver is unregistered for the same reason.
		Ctim.cancel();
		Mtim.cancel();
		unregisterReceiver(batReceiver);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // This item's id is the one handled in onOptionsItemSelected.
	    menu.add(Menu.FIRST,Menu.FIRST,1,"Optimize Performance").setIcon(R.drawable.optimize);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Menu.FIRST is the item id set in onCreateOptionsMenu. Any other id falls through, and
	    // true is still returned.
	    switch (item.getItemId()) {
	    case Menu.FIRST:
	        Intent i = new Intent( this.getApplicationContext(),KillProcess.class);
	        startActivity(i);
	         break;
	    default:
	        break;
	    }
	return true;
	}

}
