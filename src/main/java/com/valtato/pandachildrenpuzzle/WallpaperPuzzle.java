/*
 * Runs a single puzzle screen: a Panel view for one image position, with buttons for the gallery,
 * a peek at the full picture, going to the next image, sound on or off, and a quit confirmation.
 * On the first resume, before ImageLevelAdapter exists, a worker thread builds the adapter behind
 * a progress dialog, and dismissing that dialog triggers defaultInitializing. On later resumes the
 * position comes either from an intent delivered through onNewIntent or from state restored out of
 * preferences, and initCreation then rebuilds the panel and its controls. onPause serializes the
 * panel's shuffle, game type, position and status into preferences so the next resume can restore
 * them. Drawables are cached in the static ResourceLauncher, and WallpaperDbManager together with
 * ImageLevelAdapter decide whether an image is finished and which position comes next.
 */
package com.valtato.pandachildrenpuzzle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtato.pandachildrenpuzzle.audio.AudioManager;
import com.valtato.pandachildrenpuzzle.audio.Options;
import com.valtato.pandachildrenpuzzle.audio.sound.Sound;
import com.valtato.pandachildrenpuzzle.db.WallpaperDbManager;
import com.valtato.pandachildrenpuzzle.game.GameStatus;
import com.valtato.pandachildrenpuzzle.game.GameType;
import com.valtato.pandachildrenpuzzle.game.Panel;
import com.valtato.pandachildrenpuzzle.game.PanelListener;
import com.valtato.pandachildrenpuzzle.game.ResourceLauncher;
import com.valtato.pandachildrenpuzzle.game.SerializeUtility;
import com.valtato.pandachildrenpuzzle.utils.GlobalUtils;
import com.qq.e.ads.AdRequest;
import com.qq.e.ads.AdSize;
import com.qq.e.ads.AdView;
import com.qq.e.ads.InterstitialAd;
import com.qq.e.ads.InterstitialAdListener;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class WallpaperPuzzle extends Activity {
	
	private static final String TAG = "WallpaperPuzzle"; 
	
	/**
	 * These keys name the saved preference entries, and ITEM_POSITION is also the extra key used
	 * on intents to and from WallpaperMenu.
	 */
	private static final String SHUFFLE_BITMAP = 		"shuffleBitmap";
	private static final String GAME_TYPE = 				"gameType";
	private static final String ITEM_POSITION = 		"itemPosition";
	private static final String GAME_STATUS  =			"gameStatus";
	
	/**
	 * Zero-based image index; updatePuzzleLevel displays it as position + 1.
	 */
	private Integer itemPosition;
	private Dialog peekDialog;
	private GameType gameType;
	private Panel panel;
	private List<Integer> mShuffleBitmapList;
	/**
	 * Set by onNewIntent so the next onResume skips loadPreferences, which lets the position from
	 * the intent take priority over the saved one.
	 */
	private Boolean hasIntent = false;
	
	/**
	 * Static and shown only on the first-start path; dismissing it fires defaultInitializing.
	 */
	public static ProgressDialog mProgressDialog;
	private GameStatus gameStatus;
	private int mOrientation;
	private Button mNext;
	private AlertDialog closeDialog;
	
	/**
	 * The listener set in onCreate shows this interstitial as soon as an ad arrives; loadAd is
	 * called in onCreate and on every goNext.
	 */
	public InterstitialAd iad;
	
	/**
	 * Runs from the progress dialog's dismiss listener, so ImageLevelAdapter already exists;
	 * cached drawables are reset and the game starts at the adapter's default position.
	 */
	private void defaultInitializing() {
		ResourceLauncher.invalidateResources();
		itemPosition = ImageLevelAdapter.getImageLevelAdapter().getDefaultPosition();
		gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);
		initGameStatus();
		initCreation();
	}
	
	/**
	 * The resource is decoded whenever either orientation slot is empty, but only the slot for
	 * mOrientation (captured in onCreate) is filled, and that slot is what gets returned.
	 */
	private Drawable getBackgroundPuzzleBottom() {
		if (ResourceLauncher.getBackgroundPuzzleBottomPortrait() == null 
				|| ResourceLauncher.getBackgroundPuzzleBottomLandscape() == null) {
			Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_bottom);
			if (Configuration.ORIENTATION_PORTRAIT == mOrientation) {
				ResourceLauncher.setBackgroundPuzzleBottomPortrait(new BitmapDrawable(getResources(), originalBitmap));	
			} else {
				ResourceLauncher.setBackgroundPuzzleBottomLandscape(new BitmapDrawable(getResources(), originalBitmap));
			}
		}
		return Configuration.ORIENTATION_PORTRAIT == mOrientation ? ResourceLauncher.getBackgroundPuzzleBottomPortrait() : ResourceLauncher.getBackgroundPuzzleBottomLandscape();
	}
	
	/**
	 * Same lazy pattern as getBackgroundPuzzleBottom, applied to the menu strip background.
	 */
	private Drawable getBackgroundPuzzleMenu() {
		if (ResourceLauncher.getBackgroundPuzzleMenuPortrait() == null 
				|| ResourceLauncher.getBackgroundPuzzleMenuLandscape() == null) {
			Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background_puzzle_menu);
			if (Configuration.ORIENTATION_PORTRAIT == mOrientation) {
				ResourceLauncher.setBackgroundPuzzleMenuPortrait(new BitmapDrawable(getResources(), originalBitmap));
			} else {
				ResourceLauncher.setBackgroundPuzzleMenuLandscape(new BitmapDrawable(getResources(), originalBitmap));
			}
		}
		return Configuration.ORIENTATION_PORTRAIT == mOrientation ? ResourceLauncher.getBackgroundPuzzleMenuPortrait() : ResourceLauncher.getBackgroundPuzzleMenuLandscape();
	}
	
	/**
	 * With no saved record for the current item, or at the last item, control goes back to
	 * WallpaperMenu with the position. Otherwise the existing panel advances in place. Example:
	 * getMaxItem 9, item 3 saved, so the position becomes 4 and the Next button is re-evaluated
	 * for item 4.
	 */
	private void goNext() {
		AudioManager.playSound(Sound.pressbutton);
		iad.loadAd();
		if (WallpaperDbManager.getItemById(itemPosition) == null 
    			|| ImageLevelAdapter.getMaxItem() ==  itemPosition) {
    		Intent i = new Intent();
    		i.putExtra(ITEM_POSITION, itemPosition);
    		GlobalUtils.startActivity(this, WallpaperMenu.class, i);
    	} else {
    		// This branch satisfies the same condition updateItemPosition tests, so the position
    		// is always incremented here.
    		updateItemPosition();
    		updateNextButton();
    		gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);
    		initGameStatus();
    		updatePanel();
    	}    	
	}
	
	/**
	 * mNext has to be assigned before updateNextButton reads it. The peek listener uses peekDialog
	 * only when clicked, and initPeekDialog creates it right after this method returns.
	 */
	private void initButtons() {		
		Button galleryButton = (Button)findViewById(R.id.gallery);
		galleryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra(ITEM_POSITION, itemPosition);
				AudioManager.playSound(Sound.pressbutton);
				GlobalUtils.startActivity(WallpaperPuzzle.this, WallpaperMenu.class, i);
			}
		});
		Button peekButton = (Button)findViewById(R.id.peek);
		peekButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AudioManager.playSound(Sound.pressbutton);
				peekDialog.show();
			}
		});
		mNext = (Button)findViewById(R.id.next);
		mNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				goNext();
	    }	
		});
		updateNextButton();
	}
	
	/**
	 * Order matters: the Panel has to exist before initPeekDialog reads its scratch bitmap. The
	 * puzzle layout is cleared first because each onResume calls this method again.
	 */
	private void initCreation() {
		initCloseDialog();

		initSound(this);
		PanelListener pl = new PanelListener() {
			@Override
			public void onComplete() {
				AudioManager.playSound(Sound.levelcompleted);
				WallpaperDbManager.saveItem(itemPosition);				
				ImageLevelAdapter.update(itemPosition);
				updateNextButton();
			}

			@Override
			public void onNext() {
				goNext();
			}			
		};
		
		panel = new Panel(this, gameType, itemPosition);		
		panel.setPanelListener(pl);
		panel.setGameStatus(gameStatus);
		LinearLayout pll = (LinearLayout)findViewById(R.id.puzzle);
		pll.removeAllViewsInLayout();
		pll.addView(panel);
		// A non-null list exists only when loadPreferences restored one, so the panel resumes the
		// saved arrangement and not a fresh shuffle.
		if (mShuffleBitmapList != null) {
			panel.setShuffleBitmap(mShuffleBitmapList);
		}
		findViewById(R.id.bottom_bgr).setBackgroundDrawable(getBackgroundPuzzleBottom());
		LinearLayout menuLayout = (LinearLayout)findViewById(R.id.menu);
		menuLayout.setBackgroundDrawable(getBackgroundPuzzleMenu());
		menuLayout.setVisibility(View.VISIBLE);
		initButtons();
		initPeekDialog();
		updatePuzzleLevel(this, itemPosition);
		// The start sound plays only for a new puzzle, not for a restored one.
		if (mShuffleBitmapList == null) {
			AudioManager.playSound(Sound.startpuzzle);
		}
	}
	
	private void initGameStatus() {
		this.gameStatus = GameStatus.started;		
	}
	
	/**
	 * Rebuilt after every panel update so the picture shows the current panel's scratch bitmap;
	 * tapping the picture closes the dialog.
	 */
	private void initPeekDialog() {
		peekDialog = new Dialog(this, R.style.FullHeightDialog);
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.peek, (ViewGroup)findViewById(R.id.layout_root));
		ImageView image = (ImageView)layout.findViewById(R.id.image);
		image.setImageBitmap(panel.getScratch());
		image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				peekDialog.cancel();
			}			
		});
		peekDialog.setContentView(layout);
	}
	
	/**
	 * Static so any activity whose layout has R.id.sound can reuse it. Each tap reads the stored
	 * music flag, inverts it, stores it, stops audio when it is now off, and swaps the icon.
	 */
	public static void initSound(final Activity activity) {
		boolean isSoundOn = Options.getMusic(activity);
		ImageView soundButton = (ImageView)activity.findViewById(R.id.sound);
		setSoundView(soundButton, isSoundOn);
		soundButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageView soundView = (ImageView)v;
				boolean isSoundOn = !Options.getMusic(activity);
				Options.putMusic(activity, isSoundOn);
				if (!isSoundOn) {
					AudioManager.stopAudio();
				}
				WallpaperPuzzle.setSoundView(soundView, isSoundOn);
				AudioManager.playSound(Sound.pressbutton);
			}
		});
	}
	
	/**
	 * The fields are assigned in order, so if deserialization throws partway, the fields set
	 * before the failure keep their new values, the later ones keep their old values, and the
	 * error is only logged.
	 */
	@SuppressWarnings("unchecked")
	private void loadPreferences() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		String s_shuffleBitmap = prefs.getString(SHUFFLE_BITMAP, null);
		String s_gameType = prefs.getString(GAME_TYPE, null);
		String s_itemPosition = prefs.getString(ITEM_POSITION, null);
		String s_gameStatus = prefs.getString(GAME_STATUS, null);
		try {
			itemPosition = (Integer)SerializeUtility.deserializeString(s_itemPosition);
			mShuffleBitmapList = (Vector<Integer>)SerializeUtility.deserializeString(s_shuffleBitmap);	
			gameType = (GameType)SerializeUtility.deserializeString(s_gameType);
			gameStatus = (GameStatus)SerializeUtility.deserializeString(s_gameStatus);			
		}  catch (IOException e) {
			Log.e(TAG, e.getMessage());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	private static void setSoundView(ImageView soundView, boolean isSoundOn) {
		if (isSoundOn) {
			soundView.setImageResource(R.drawable.sound_on);
		} else {
			soundView.setImageResource(R.drawable.sound_off);
		}		
	}
	
	/**
	 * The position advances only when the current item has a saved record and is not the last.
	 * Example: max 4, position 4 stays at 4.
	 */
	private void updateItemPosition() {
		if (WallpaperDbManager.getItemById(itemPosition) != null 
			&& ImageLevelAdapter.getMaxItem() != itemPosition) {
			itemPosition++;
		}
	}
	
	/**
	 * Uses the same condition as updateItemPosition, so Next is visible exactly when goNext would
	 * advance in place.
	 */
	private void updateNextButton() {
		if (WallpaperDbManager.getItemById(itemPosition) != null 
			&& ImageLevelAdapter.getMaxItem() != itemPosition) {
			mNext.setVisibility(View.VISIBLE);
		} else {
			mNext.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Reuses the existing Panel, resets its status to started and reloads its game type and
	 * position, then rebuilds the peek dialog for the new image.
	 */
	private void updatePanel() {
		updatePuzzleLevel(this, itemPosition);
		initGameStatus();
		panel.setGameStatus(gameStatus);
		panel.update(gameType, itemPosition);		
		initPeekDialog();
	}
	
	/**
	 * Both arguments are made one-based. Example: position 0 with getMaxItem 19 passes 1 and 20 to
	 * the puzzle_level format.
	 */
	public static void updatePuzzleLevel(Activity activity, int position) {
		String s = activity.getString(R.string.puzzle_level, position + 1, ImageLevelAdapter.getMaxItem() + 1);		
		TextView tv = (TextView)activity.findViewById(R.id.puzzleLevel);
		tv.setText(s);
	}
	
	/**
	 * Yes finishes the activity and No only cancels the dialog; initCreation rebuilds this dialog
	 * on each resume.
	 */
	public void initCloseDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_quit);
		builder.setIcon(R.drawable.icon);
		builder.setMessage(R.string.app_quit_text)
		       .setCancelable(true)
		       .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    AudioManager.playSound(Sound.pressbutton);
		        	   	finish();        	  
		           }
		       })
		       .setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	    AudioManager.playSound(Sound.pressbutton);
		                dialog.cancel();
		           }
		       });
		closeDialog = builder.create();
		

	}	
	
	/**
	 * Back always asks for confirmation through closeDialog instead of finishing right away.
	 */
	@Override
	public void onBackPressed() {
		closeDialog.show();
	}
	
	/**
	 * The panel is not built here; onResume does that. mOrientation is read once and used by both
	 * background getters.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.puzzle);
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
		mOrientation = GlobalUtils.getOrientation(this);
		if (ResourceLauncher.getBackgroundMenu() == null) {
			Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background);
			ResourceLauncher.setBackgroundMenu(new BitmapDrawable(getResources(), originalBitmap));
		}
		findViewById(R.id.root).setBackgroundDrawable(ResourceLauncher
				.getBackgroundMenu());

		// The banner ad view is added into the bottom layout that getBackgroundPuzzleBottom later
		// paints.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.bottom_bgr);
		AdView adView = new AdView(this, AdSize.BANNER, "YOUR_AD_APP_ID",
        "YOUR_BANNER_POS_ID");
		rl.addView(adView);
		AdRequest adRequest = new AdRequest();
		adRequest.setRefresh(31);
		adRequest.setShowCloseBtn(false);
		// 拉取广告
		adView.fetchAd(adRequest);
		iad = new InterstitialAd(this, "YOUR_AD_APP_ID",
                "YOUR_INTERSTITIAL_POS_ID");
        iad.setAdListener(new InterstitialAdListener() {
			public void onAdReceive() {
				iad.show();
			}
			public void onBack() {
			}
			public void onFail() {
			}
        });
        iad.loadAd();
	}
	
	/**
	 * A Bundle without ITEM_POSITION makes getInt return 0, so the first image is selected.
	 */
	protected void onNewIntent(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {
			hasIntent = true;
			itemPosition = b.getInt(ITEM_POSITION);
			gameType = ImageLevelAdapter.getGameTypeByPosition(itemPosition);
			initGameStatus();
		}	    
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (WallpaperMenu.mProgressDialog != null) {
			WallpaperMenu.mProgressDialog.dismiss();
		}
		// Only a panel holding a shuffle is saved; while the first-start loading dialog shows,
		// there is no panel yet.
		List<Integer> list = panel == null ? null : panel.getShuffleBitmap();
		// commit writes synchronously, so the state is stored before onPause returns.
		if (list != null) {
			try {
				SharedPreferences.Editor ed = getPreferences(MODE_PRIVATE).edit();
				ed.putString(SHUFFLE_BITMAP, SerializeUtility.serializeString(list));
				ed.putString(GAME_TYPE, SerializeUtility.serializeString(gameType));
				ed.putString(ITEM_POSITION, SerializeUtility.serializeString(itemPosition));
				ed.putString(GAME_STATUS, SerializeUtility.serializeString(panel.getGameStatus()));
				ed.commit();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
	/**
	 * The shuffle is cleared so that only loadPreferences can supply one; after a new intent the
	 * panel starts a fresh puzzle.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mShuffleBitmapList = null;
		// first start: load the adapter in the background, then initialize defaults
		if (ImageLevelAdapter.getImageLevelAdapter() == null) {
			GlobalUtils.init(this);
			WallpaperDbManager.initWallpaperDbManager(this);
			AudioManager.init(this);
			mProgressDialog = ProgressDialog.show(this, "",
					getString(R.string.app_loading), true);

			// Builds the adapter off the UI thread. If it throws, the exception is only logged and
			// the dialog is not dismissed, so defaultInitializing does not run.
			new Thread() {
				public void run() {
					try {
						int[] styleable = new int[] { android.R.attr.galleryItemBackground };
						ImageLevelAdapter.initImageLevelAdapter(
								WallpaperPuzzle.this,
								obtainStyledAttributes(styleable),
								WallpaperDbManager.getCount());
						mProgressDialog.dismiss();
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}
				}
			}.start();
			mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					defaultInitializing();
				}
			});
			
		} else {
			// An intent position already set by onNewIntent takes priority; otherwise the state
			// saved in onPause is restored before the panel is rebuilt.
			if (hasIntent) {
				hasIntent = false;
			} else {
				loadPreferences();
			}
			initCreation();
		}
	}
}
