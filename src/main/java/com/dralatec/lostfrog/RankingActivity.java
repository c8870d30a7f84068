/*
 * Shows a leaderboard screen. Each resume, and each press of the rank button, starts a background
 * fetch that downloads a plain-text listing over HTTP GET and parses it into a RankList of
 * RankItem rows. On the UI thread, the result then rebuilds a table, shows the player's best
 * record and may show a toast. The fields nick, bestScore, minScore, userRanked and rankList are
 * written on the background thread and read afterwards in onPostExecute. The play button forwards
 * the parsed nick, the game id and the score URL to PlayActivity.
 */
package com.dralatec.lostfrog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatec.mynative.NativeBridge;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class RankingActivity extends Activity {
	
	private Context context = null;
	private LinearLayout rankLayout = null;

	private String gameId;
	private String highScoreUrl;
  private String uniqueId;
	private NativeBridge nativeBridge = null;
	private int pageNumber = 1;
	private boolean loaded = false;
	
	private ProgressDialog progressDialog = null;
	private int counter = 0;
	
	/**
	 * Both stay at 0.0 until a response supplies them, and they keep earlier values when a later
	 * fetch stops partway.
	 */
	private Double bestScore = 0.0; 
	private Double minScore = 0.0; 
	private String nick = null;
	/**
	 * Only ever set to true, by fetchRanking when the third response line is 1; while it is false,
	 * a successful fetch shows the minimum-score toast.
	 */
	boolean userRanked = false;
	private RankList rankList = null;
	
	private TextView titleView; 
	private TextView bestRecordView; 
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    
		    // Window features must be requested before setContentView, or Android throws an
		    // AndroidRuntimeException.
		    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    setContentView(R.layout.ranking);
		                    		    
		    context = this;
		    
		    Intent in = getIntent();
				gameId = in.getStringExtra("mGameID");
				highScoreUrl = in.getStringExtra("mThisGameHighScoreURL");
        
        // Only checked for null: fetchRanking returns at once when the static engine is absent, so
        // the table stays empty.
        nativeBridge = GameActivity.gameEngine;
        uniqueId = GameActivity.getUniqueId(this);
        
				Button buttonPlay = findViewById(R.id.Button01);
				Button buttonRank = findViewById(R.id.Button02);
				
				titleView = findViewById(R.id.TextViewTitle);
				bestRecordView = findViewById(R.id.bestRecord);
				bestRecordView.setText("");
				
				buttonPlay.setOnClickListener(new View.OnClickListener() {   				
					@Override
					public void onClick(View arg0) {
						try {
							Intent intent = new Intent(); 
							intent.setClass(RankingActivity.this, PlayActivity.class); 
							// nick is whatever the last fetch parsed and may still be null if no
							// fetch has completed.
							intent.putExtra("nick", nick);
							intent.putExtra("mGameID", gameId);
							intent.putExtra("mThisGameHighScoreURL", highScoreUrl);
							RankingActivity.this.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				buttonRank.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							FetchTask  task = new FetchTask();
							// Each fetch replaces progressDialog with a new dialog; onStop and
							// onKeyUp only reach the most recent one.
							progressDialog = ProgressDialog.show(context, "Please Wait",  "Be patient! Retrieving data ...");
							progressDialog.setCancelable(true);
							task.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
		
	void loadRanking() {
		FetchTask  task = new FetchTask();
		progressDialog = ProgressDialog.show(context, "Please Wait",  "Be patient! Retrieving data ...");
		progressDialog.setCancelable(true);
		task.execute();
	}
	
	@Override
	protected void onStop() {
    if (progressDialog != null) {
  		// Cancelling on stop keeps the dialog from outliving the visible screen; the running task
  		// still completes and calls showResult.
  		progressDialog.cancel();
    }
		super.onStop();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
    if (progressDialog != null) {
  		// Any key release closes the dialog, but the fetch keeps running and showResult dismisses
  		// the same dialog again later.
  		progressDialog.dismiss();
    }
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onResume() {
		// Runs after onCreate too, so the first display and every return to this screen trigger a
		// fresh download.
		super.onResume();
        // The activity has become visible (it is now "resumed").
    	loadRanking();   	
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // Another activity is taking focus (this activity is about to be "paused").
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();  // Always call the superclass method first

        // Activity being restarted from stopped state
    	Log.d("GameRank", "onRestart");
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	Log.d("GameRank", "onDestroy");
    	
    }
    
    
   /**
    * For example, nick "frog" and bestScore 340.0 give "     frog,your best record is 340.0"; with
    * no nick parsed yet the text is empty.
    */
   String getBestRecordText() {
		   if (nick != null && bestScore != null) {
			   return "     "+nick + ","
					+ "your best record is " + bestScore;
		   } else {
			   return "";
		   }
	   }
	    
	    /**
	     * Expects these lines in order: nick, best score, 1 if the player is ranked, minimum
	     * score, the literal "start", then tab-separated rank rows. Any missing header line or a
	     * wrong "start" line returns early with rankList left null. A parse error is caught and
	     * printed, also leaving rankList null. In either case buildRankTable leaves the previous
	     * table in place and no toast is shown.
	     */
	    private void fetchRanking() {
		    if (nativeBridge == null) {
		    	return;
		    }
			// Cleared first so a failed or partial fetch is seen by showResult as no list rather
			// than the previous one.
			rankList = null;
    		try {
				if (highScoreUrl != null) {	    			
					URL                  url = new URL(highScoreUrl);
	    			HttpURLConnection    hc = (HttpURLConnection) url.openConnection();
		    		hc.setDoInput(true);
		    		hc.setConnectTimeout(10000);
		    		hc.setReadTimeout(10000);
		    		hc.setRequestMethod("GET");
		    		hc.setRequestProperty("accept", "*/*");
	    			
	    			String s = null;
	    			BufferedReader br = null;
	    			try { 
	    				br = new BufferedReader(new
	    				InputStreamReader(hc.getInputStream()));
		  			  	//	nick
		  			  	if ((s = br.readLine()) != null) 
		  			  	{
		  			  		// Header values are stored in fields as soon as they parse, so a
		  			  		// response that ends early still updates nick or bestScore.
		  			  		nick = PlayActivity.unescape(s);
		  			  	} else 
		  			  		return;
		  			    
		  			  	//	score
		  			  	int rankYesNo = 0;
		  			  	if ((s = br.readLine()) != null) {
		  			  		bestScore = Double.parseDouble(s);
		  			  	} else 
		  			  		return;
		  			  	//rank yes no
		  			  	if ((s = br.readLine()) != null) {
		  			  		rankYesNo = Integer.parseInt(s);
		  			  	} else 
		  			  		return;
		  			    //min rank score
		  			  	if ((s = br.readLine()) != null) {
		  			  		minScore = Double.parseDouble(s);
		  			  	} else 
		  			  		return;  
		  			  	// start
		  			  	if ((s = br.readLine()) != null) {
		  			  		if (s.equals("start") == false)
		  			  			return;
		  			  	} else 
		  			  		return;
		  			    
		  			  	// first rank line
		  			  	if ((s = br.readLine()) == null) {
		  			  		return;
		  			  	}
		  			  		s = PlayActivity.unescape(s);
		  			  		// The first row needs at least four fields and takes rank from the
		  			  		// first, nick from the second, and score and date from the last two.
		  			  		// For example, "1\tA\tB\t99\tX" yields nick "A", score "99", date "X".
		  			  		String[] sa = s.split("\t");
		  			  		if (sa != null && sa.length >= 4) {
		  			  			// Parsed as int before widening, so a rank outside int range
		  			  			// throws and the whole list is discarded.
		  			  			long startRank = Integer.parseInt(sa[0]);
		  			  			if (rankYesNo ==1 ) {
		  			  				userRanked = true;
		  			  			}
		  			  			RankList ranklist = new RankList(startRank); 

		  			  				RankItem item = new RankItem(startRank, sa[1], sa[sa.length-2], sa[sa.length-1]);
		  			  				ranklist.addItem(item);
		  			  			
		  			  			while ((s = br.readLine()) != null) {
		  			  				s = PlayActivity.unescape(s);
		  			  				sa = s.split("\t");
		  			  				// Later rows must have exactly four fields; any other row is
		  			  				// skipped silently instead of ending the parse.
		  			  				if (sa != null && sa.length == 4) {
		  			  					startRank = Integer.parseInt(sa[0]);
		  			  					item = new RankItem(startRank, sa[1], sa[sa.length-2], sa[sa.length-1]);
		  			  					ranklist.addItem(item);		  			  				
		  			  				}
		  			  			}
		  			  			// Published only after the stream is fully read, so an exception
		  			  			// inside the loop never exposes a half-built list.
		  			  			rankList = ranklist;
		  			  	} else
		  			  		return;
	    			} catch (Exception e) {
		    			e.printStackTrace();
	    			} finally {
	    				if (br != null) {
	    					br.close();
	    				}
	    				hc.disconnect();
	    			}
	   			}
			} catch (Exception e) {
				e.printStackTrace();
			}
			

    	}
    	
	    /**
	     * The parameters are ignored and the result is always 0; doInBackground runs off the UI
	     * thread and onPostExecute runs on it.
	     */
	    private class FetchTask extends AsyncTask<String[][], Integer, Integer> {
	    	protected Integer doInBackground(String[][]... params) {		    		
				return runFetch(params);
	    	}

	    	protected void onPostExecute(Integer ret) {
				showResult(ret);		    	
	    	}

			protected Integer runFetch(String[][]... params) {
				fetchRanking();
				return 0;
			}

	    	protected void showResult(Integer ret) {
	    		buildRankTable();
	    		titleView.setText("Leaderboard");
	    		progressDialog.dismiss();
	    		bestRecordView.setText(getBestRecordText());
	    		// For example, minScore 500.0 shows "you need at least 500.0 to show your score on
	    		// the leaderboard!"; a failed fetch leaves rankList null and shows nothing.
	    		if (userRanked == false && rankList != null) {
	    			String message = "you need at least "+minScore+" to show your score on the leaderboard!";
	    			Toast.makeText(RankingActivity.this, message,
		    						Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	
	    }
	    	    

    	/**
    	 * Rebuilds the whole table with a header row and then one row per item, in list order,
    	 * with four text cells each.
    	 */
    	private void buildRankTable() {
    		// Read once: the next fetch clears the field from its background thread while this runs.
    		RankList rankList = this.rankList;
    		try {
    			if (rankList== null) {
    				return;
    			}
    			
    			TableLayout tlayout = findViewById(R.id.TableLayoutRankList);
    			// Removes the earlier header and rows so that repeated fetches replace the table
    			// instead of appending to it.
    			tlayout.removeAllViewsInLayout();

    			tlayout.setStretchAllColumns(true);
    			TableRow headerRow = new TableRow(this);
    			
    			TextView tv01 = new  TextView(this);
    			tv01.setTextSize(15);
    			tv01.setTextColor(Color.BLACK);
    			tv01.setText("   Rank");
    			headerRow.addView(tv01);

    			TextView tv02 = new  TextView(this);
    			tv02.setTextSize(15);
    			tv02.setTextColor(Color.BLACK);
    			tv02.setText("Nick");
    			headerRow.addView(tv02);
    			    			
    			TextView tv03 = new  TextView(this);
    			tv03.setTextSize(15);
    			tv03.setTextColor(Color.BLACK);
    			tv03.setText("Score");
    			headerRow.addView(tv03);
    			
    			TextView tv04 = new  TextView(this);
    			tv04.setTextSize(15);
    			tv04.setTextColor(Color.BLACK);
    			tv04.setText("   Date");
    			headerRow.addView(tv04);
    			
				TableLayout.LayoutParams headerParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
		    			TableLayout.LayoutParams.FILL_PARENT);
    			tlayout.addView(headerRow, headerParams);
    			
    			for (int i = 0; i < rankList.size(); i ++) {
    				RankItem item = rankList.getItem(i);
    				if (item != null) {

    					int textColor = Color.BLACK;
    					// The player's own rows get a distinct color; item.nick is never null here
    					// because it comes from a split, and a null nick matches nothing.
    					if (item.nick.equals(nick)) {
    						textColor = 0xffcc0000;
    					}
    					
		    			TableRow trow = new TableRow(this);
		    			
		    			TextView tView01 = new  TextView(this);
		    			tView01.setTextSize(15);
		    			tView01.setTextColor(textColor);
		    			tView01.setText("     "+item.rank);
		    			trow.addView(tView01);


		    			TextView tView02 = new  TextView(this);
		    			tView02.setTextSize(15);
		    			tView02.setTextColor(textColor);
		    			tView02.setText(item.nick);
		    			trow.addView(tView02);
		    			    			
		    			TextView tView03 = new  TextView(this);
		    			tView03.setTextSize(15);
		    			tView03.setTextColor(textColor);
		    			tView03.setText(item.score);
		    			trow.addView(tView03);
		    			
		    			TextView tView04 = new  TextView(this);
		    			tView04.setTextSize(15);
		    			tView04.setTextColor(textColor);
		    			tView04.setText(item.date);
		    			trow.addView(tView04);
		    			
						tlayout.addView(trow, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				    			TableLayout.LayoutParams.FILL_PARENT));
    				}
    			}    			
			} catch (Exception e) {
			}
    	}
    	
    // 8 shows the rank layout; 9 is accepted but does nothing
    private final Handler uiHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
			try {
	    		switch (msg.what) {
		    		case 8:{
		    			if (rankLayout != null) {
		    				rankLayout.setVisibility(View.VISIBLE);
		    			}
		    			break;
		    		}
		    		case 9:{
		    			break;
		    		}
	    		}
			} catch (Exception e) {
			}
    	}
    	};
    	
    	/**
    	 * Class for holding ranking list
    	 *
    	 */
    	class RankList {
    		/**
    		 * endRank assumes consecutive ranks from startRank: a list starting at 11 with three
    		 * items gives endRank 13, whatever ranks the items carry.
    		 */
    		private long startRank = 0;
        	private long endRank = 0;
    			
    		ArrayList<RankItem> items = null;

    		public RankList(long rank) {
    			startRank = rank;
    			items = new ArrayList<RankItem>();
    		}
    		
    		public void addItem(RankItem item) {
    			if (item != null) {
    				items.add(item) ;
    				endRank = startRank + items.size() - 1;
    			}
    		}
    		
    		/**
    		 * Returns null instead of throwing for an out-of-range index, and buildRankTable skips
    		 * null items.
    		 */
    		public RankItem getItem(int index) {
    			RankItem item = null;
    			try {
    				item = items.get(index);
				} catch (Exception e) {
				}
    			
    			return item;
    		}
    		
    		public int size() {
    			return items.size();
    		}
    	}
    	
	    /**
	     * Class for holding rank information
	     *
	     */
	    class RankItem {
	    	public long rank;
	    	public String nick;
	    	public String score;
	    	public String date;
	    	
	    	/**
	    	 * score and date stay as the raw response strings and are shown verbatim in the table.
	    	 */
	    	public RankItem(long r, String n, String s, String d) {
	    		rank = r;
	    		nick = n;
	    		score = s;
	    		date = d;
	    	}
	    }	 
}
