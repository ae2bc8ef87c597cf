/*
 * Runs the app's main screen: a ViewFlipper holding a clock page and a settings page. Settings
 * buttons open list dialogs, store the picked index as an int in the "OFFICECLOCK" preferences,
 * and show the matching label on the button. setupClock starts a Handler loop that redraws the
 * clock face on a background task whenever the minute changes, invalidates the seconds view, and
 * updates the atomic and device time labels once per second. The NTP offset is kept in the static
 * localClockOffset. AtomicClockTask fills it on onResume, and the sync task uses it to set the
 * system clock. Setting changes call refreshWidgets, which raises refreshWidgetsAfterHide so that
 * onPause and onStop push an update to all widgets; onPause also ends the clock loop by clearing
 * mUpdateTimeTask.
 */
package com.altezo.clockwidget;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.telsalix.OpenTypeTextWriter.FastStringToGlyph;
import com.altezo.commonroutines.AnimationHelper;
import com.altezo.commonroutines.NtpMessage;
import com.altezo.hengaamlibrary.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import ru.org.amip.MarketAccess.utils.ShellInterface;

/**
 * Implements the preference listener so the alarm button label follows changes to ALARM_STATUS in
 * the default shared preferences.
 */
public class TheMainActivity extends Activity implements
		OnSharedPreferenceChangeListener {
	/**
	 * Index of the fourth display slot. It is stored under "DisplayContent3_V2", and its dialog
	 * and label use lblsDisplayCalendars instead of lblsDisplayContent.
	 */
	public static final int calendar_display_slot = 3;
	// --- google analytics
	public static Tracker tracker;
	/**
	 * Sentinel meaning "no NTP offset yet". While localClockOffset holds it, the sync dialog and
	 * digital labels show their not-available text, and AtomicClockTask queries the time server.
	 */
	final static Double error_in_atomic_time = 999999.0;
	/**
	 * Offset in seconds to add to device time to get NTP time. It is static, so the background
	 * tasks and every activity instance share it, and it stays set after the activity is
	 * destroyed.
	 */
	public static Double localClockOffset = error_in_atomic_time;

	private ImageView imgClock;
	private ClockSecondsView imgClockSeconds;
	private ViewFlipper flip1;
	private Button btnChangeLanguage;
	private Button btnChangeClockTheme;
	private Button btnChangeFirstDisplay;
	private Button btnChangeSecondDisplay;
	private Button btnChangeThirdDisplay;
	private Button btnChangeRingDateType;
	private Button btnChangeLocation;
	private Button btn_moon_borj_display;
	private Button btnChangePrayerTimeSettings;
	private Button btnChangeTempUnit;
	private Button btnChangeDaylightSaving;
	private Button btnChangeHijriQamariOffset;
	private Button btn_calendar_on_display;
	/**
	 * Painter shared with imgClockSeconds, so the face drawn in UpdateClockFaceTask and the
	 * seconds view use the same ClockPaintingRoutines instance.
	 */
	private ClockPaintingRoutines cpr;
	public static Typeface font;
	/**
	 * Identity of the running clock loop. The Runnable re-posts itself only while this field still
	 * points to it, so setting it to null stops the loop.
	 */
	private Runnable mUpdateTimeTask;
	/**
	 * Square clock-face bitmap of side ClockApp.MainBitmapLoadedWidth. It is created lazily on the
	 * first loop tick, drawn on a background thread and shown in imgClock.
	 */
	protected Bitmap myBitmap;
	private ImageButton btnShowConfig;
	private ImageButton btnShowClock;
	/**
	 * Delay in milliseconds between loop ticks. onResume sets it back to fastRefresh; onPause and
	 * onStop set it to 999999.
	 */
	protected long nextRefresh = 50; // update every 50 msec
	protected long fastRefresh = 50;
	private boolean tabletScreen = false;
	/**
	 * Set by refreshWidgets and onActivityResult; when true, onPause and onStop ask ClockApp to
	 * refresh all widgets.
	 */
	private boolean refreshWidgetsAfterHide = false;
	private SharedPreferences prefs;
	private Button btnSendText;
	private Button btnAlarmToggler;
	private AlarmManager alarmManager;
	/**
	 * Static because the static MyGestureDetector reads it for its flip animations as well.
	 */
	protected static long animationTime = 500;
	protected boolean DEBUG = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One try covers the whole setup: an exception is printed and the activity keeps whatever
		// views and listeners were wired before it.
		try {
			// Runs before setContentView, so the language is applied before the layout is
			// inflated.
			getApp().setUILanguage();
			readScreenSize();
			setContentView(R.layout.main);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			// Placed after setContentView because it hides a row through findViewById, which needs
			// the inflated layout.
			checkIfKindleFire();

			prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Paired with the unregister call in onDestroy; the listener only reacts to the
			// ALARM_STATUS key.
			prefs.registerOnSharedPreferenceChangeListener(this);

			// Get the AlarmManager Service
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

			imgClock = (ImageView) findViewById(R.id.imgClock);
			imgClockSeconds = (ClockSecondsView) findViewById(R.id.imgClockSeconds);
			// Returning false leaves the long press unconsumed, so the view's default handling
			// still runs.
			imgClock.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});

			findViewById(R.id.btnFarsiWritingMethod).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectFarsiWritingMethod();
						}
					});

			findViewById(R.id.btnLogo).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							showAboutDialog();
						}
					});

			Window window = getWindow();
			Rect visibleFrame = new Rect();
			window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
			((ImageView) findViewById(R.id.btnLogo)).setMaxHeight((int) ((visibleFrame
					.height() - visibleFrame.width()) / 2.5));
			((ImageView) findViewById(R.id.btnLogo2))
					.setMaxHeight((int) ((visibleFrame.height() - visibleFrame.width()) / 2.5));
			findViewById(R.id.btnLogo2).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							showAboutDialog();
						}
					});
			
			// Get references
			btnSendText = (Button) findViewById(R.id.btn_send_text);
			btnAlarmToggler = (Button) findViewById(R.id.btn_alarm_toggle);

			// Set initial toggle button text
			toggleButtonText();

			// Register Button event listeners
			btnSendText.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Call the native send text widget Intent
					sendTextToWidget(TheMainActivity.this);
				}
			});

			btnAlarmToggler.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Start or stop the alarm
					toggleAlarm();
				}
			});

			btnChangeFirstDisplay = (Button) findViewById(R.id.btnChangeFirstDisplay);
			btnChangeFirstDisplay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDisplayContent(0);
				}
			});
			btnChangeSecondDisplay = (Button) findViewById(R.id.btnChangeSecondDisplay);
			btnChangeSecondDisplay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDisplayContent(1);
				}
			});
			btnChangeThirdDisplay = (Button) findViewById(R.id.btnChangeThirdDisplay);
			btnChangeThirdDisplay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDisplayContent(2);
				}
			});
			btnChangeRingDateType = (Button) findViewById(R.id.btnChangeRingDateType);
			btnChangeRingDateType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectRingDateType();
				}
			});
			btnChangeLocation = (Button) findViewById(R.id.btnChangeLocation);
			btnChangeLocation.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showCityList();
				}
			});
			btn_calendar_on_display = (Button) findViewById(R.id.btn_calendar_on_display);
			btn_calendar_on_display.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDisplayContent(calendar_display_slot);
				}
			});
			btn_moon_borj_display = (Button) findViewById(R.id.btn_moon_borj_display);
			btn_moon_borj_display.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectMoonBorjDisplay();
				}
			});
			btnChangeHijriQamariOffset = (Button) findViewById(R.id.btnChangeHijriQamariOffset);
			btnChangeHijriQamariOffset.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showHijriOffsets();
				}
			});
			btnChangeTempUnit = (Button) findViewById(R.id.btnChangeTempUnit);
			btnChangeTempUnit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTempUnit();
				}
			});
			btnChangeDaylightSaving = (Button) findViewById(R.id.btnChangeDaylightSaving);
			btnChangeDaylightSaving.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDaylightSaving();
				}
			});
			findViewById(R.id.btnSyncClock).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// With no offset yet, the dialog offers only Cancel. Otherwise OK
							// shows a toast and starts SyncWithAtomicClockInBackground, and Cancel
							// closes the dialog.
							if (localClockOffset == error_in_atomic_time) {
								AlertDialog alertDialog = new AlertDialog.Builder(
										TheMainActivity.this).create();
								alertDialog.setTitle(getResources().getString(
										R.string.lblAtomicTimeDifference));
								alertDialog.setMessage(getResources()
										.getString(R.string.lbl_atomic_time_NA));
								alertDialog.setButton(TheMainActivity.this
										.getResources().getString(
												R.string.lblCancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										});
								alertDialog.show();
							} else {
								AlertDialog alertDialog = new AlertDialog.Builder(
										TheMainActivity.this).create();
								alertDialog.setTitle(TheMainActivity.this
										.getResources().getString(
												R.string.lblAtomicTimeDifference));
								alertDialog.setMessage(getResources()
										.getString(R.string.lbl_do_sync));
								alertDialog.setButton(getResources().getString(
										R.string.lblOK),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												Toast.makeText(
														TheMainActivity.this,
														getResources()
																.getString(
																		R.string.lbl_time_will_sync),
														Toast.LENGTH_SHORT)
														.show();
												// The empty string argument is not read by the task.
												new SyncWithAtomicClockInBackground()
														.execute("");
											}
										});
								alertDialog.setButton2(TheMainActivity.this
										.getResources().getString(
												R.string.lblCancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
								alertDialog.show();
							}
						}
					});

			flip1 = (ViewFlipper) findViewById(R.id.flip1);
			// Starts the flipper one child past its first page, before any swipe or button press.
			flip1.showNext();

			// Order matters: registerEvents assigns btnChangeLanguage, btnChangeClockTheme and
			// btnChangePrayerTimeSettings, and refreshProps then sets text on them. setupFont runs
			// after the labels are set and walks the finished view tree.
			registerEvents();
			setupClock();
			showCurCityProps();
			refreshProps();
			setupFont();

			addSwipe();

			addGoogleAnalytics();
			checkAppMarket();

			checkUserLocation();
			// A missing stored location name sends the user to LocationSelectionActivity, tagged
			// with mode "appinit", on top of this screen.
			if (this.getSharedPreferences("OFFICECLOCK", 0)
					.getString("locationname", "").length() == 0) {
				Intent intent = new Intent(getApplicationContext(),
						LocationSelectionActivity.class);
				intent.putExtra("mode", "appinit");
				startActivity(intent);
			}
		} catch (Exception ee) {
			ee.printStackTrace();
		}
	}

	private void checkUserLocation() {
		this.getSharedPreferences("OFFICECLOCK", 0).contains("locationType");
	}

	private void checkAppMarket() {
		// Outside the Google Play build, the third display row is removed from the settings page.
		if (!getApp().isGooglePlayMarket()) {
			findViewById(R.id.TableRow_third_display).setVisibility(View.GONE);
		}
	}

	private void addGoogleAnalytics() {
		// The tracker is static and used by selectTheme, so this must run before any theme choice;
		// here it runs during onCreate.
		tracker = GoogleAnalytics.getInstance(this).getTracker(
				getResources().getString(R.string.ga_trackingId));
	}

	private void addSwipe() {
		MyGestureDetector listener = new MyGestureDetector();
		listener.flip = flip1;
		final GestureDetector detector = new GestureDetector(this, listener);
		// frameTouch lies over flip1: MyGestureDetector hands downs, taps and flings on to flip1,
		// and the moves go on from here.
		findViewById(R.id.frameTouch).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The gesture detector sees each event first. Events it leaves unhandled are
				// forwarded to flip1, except an up event, which is dropped; flip1 therefore gets
				// up events only from a tap or a fling, which MyGestureDetector forwards itself.
				// Returning true keeps frameTouch receiving the whole gesture.
				if (!detector.onTouchEvent(event)
						&& event.getActionMasked() != MotionEvent.ACTION_UP)
					flip1.dispatchTouchEvent(event);
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	protected void selectFarsiWritingMethod() {
		// Items come from ClockApp.lblsWritings. The chosen index is stored as FarsiWritingMethod,
		// ClockApp.locationChanged is raised, and the language is applied again after the commit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.selectLanguage));
		builder.setItems(getApp().lblsWritings,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						getApp().setUILanguage();
						SharedPreferences settings = getSharedPreferences(
								"OFFICECLOCK", 0);
						Editor editor = settings.edit();
						editor.putInt("FarsiWritingMethod", pos);
						editor.commit();
						ClockApp.locationChanged = true;
						getApp().setUILanguage();
						refreshWidgets();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	protected void showAlarmSettings() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// The popup wraps its content and is centred over flip1. Both of its buttons just dismiss
		// it.
		final PopupWindow pw = new PopupWindow(layoutInflater.inflate(
				R.layout.time_picker_popup, null, false),
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		pw.showAtLocation((View) findViewById(R.id.flip1), Gravity.CENTER, 0, 0);
		View popupView = pw.getContentView();

		Button btnSetAlarm = (Button) popupView
				.findViewById(R.id.btnSetAlarm);
		btnSetAlarm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		Button btnCancel = (Button) popupView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
	}

	protected void showAboutDialog() {
		Intent intent = new Intent(this, AboutTimepiece.class);
		// Shares request code 130 with the prayer-angle screen, so onActivityResult handles both
		// results the same way.
		startActivityForResult(intent, 130);
	}

	protected void selectDisplayContent(final int displayIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select));
		Resources res = getResources();
		// Slot 3 lists calendars; slots 0 to 2 list display content types. The same array is used
		// both for the dialog items and for the label set after the choice.
		final String lblsDisplayContent[] = res
				.getStringArray(displayIndex != calendar_display_slot ? R.array.lblsDisplayContent
						: R.array.lblsDisplayCalendars);
		builder.setItems(lblsDisplayContent,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						SharedPreferences settings = getSharedPreferences(
								"OFFICECLOCK", 0);
						Editor editor = settings.edit();
						// The key carries the slot number, for example slot 2 gives
						// "DisplayContent2_V2". The stored value is the list position.
						editor.putInt(
								String.format("DisplayContent%d_V2",
										displayIndex), pos);
						editor.commit();

						if (displayIndex == 0)
							btnChangeFirstDisplay.setText(lblsDisplayContent[pos]);
						if (displayIndex == 1)
							btnChangeSecondDisplay
									.setText(lblsDisplayContent[pos]);
						if (displayIndex == 2)
							btnChangeThirdDisplay
									.setText(lblsDisplayContent[pos]);
						if (displayIndex == calendar_display_slot)
							btn_calendar_on_display
									.setText(lblsDisplayContent[pos]);
						refreshWidgets();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Function to Apply font to ALl Ui Elements
	void applyFontRecursively(ViewGroup parent, Typeface font) {
		// Walks the tree depth first, recursing into each ViewGroup. The font is set only where
		// the class is exactly TextView or exactly Button, so subclasses of either keep their own
		// typeface.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i); // Get the child
			if (child instanceof ViewGroup) { // this is a container view: loop
				// inside it
				this.applyFontRecursively((ViewGroup) child, font);
			} else if (child != null) {
				if (child.getClass() == TextView.class) // directly change the
														// font
				{
					((TextView) child).setTypeface(font);
				} else if (child.getClass() == Button.class) // buttons are based
																// on TextView
				{
					((Button) child).setTypeface(font);

				}
			}
		}
	}

	private void setupFont() {
		// The typeface is static and loaded from the ASAN.TTF asset only once, then reused by
		// later instances of this activity.
		if (font == null) {
			font = Typeface.createFromAsset(getAssets(), "ASAN.TTF");
		}
		// Now root holds the root view of the Activity/Dailog

		ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content)
				.getRootView();

		this.applyFontRecursively(rootView, font);
	}

	private void checkIfKindleFire() {
		try {
			// On one device model the language row is hidden. Build.MODEL is compared exactly, so
			// other spellings are not matched.
			if (android.os.Build.MODEL.equals("Kindle Fire")) {
				this.findViewById(R.id.table_row_language).setVisibility(
						View.GONE);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void registerEvents() {
		btnShowConfig = (ImageButton) findViewById(R.id.btnShowConfig);
		btnShowConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flip1.setInAnimation(AnimationHelper.inFromRightAnimation(animationTime));
				flip1.setOutAnimation(AnimationHelper.outToLeftAnimation(animationTime));
				flip1.showNext();
			}
		});

		btnShowClock = (ImageButton) findViewById(R.id.btnShowClock);
		btnShowClock.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				flip1.setInAnimation(AnimationHelper.inFromLeftAnimation(animationTime));
				flip1.setOutAnimation(AnimationHelper.outToRightAnimation(animationTime));
				flip1.showPrevious();
			}
		});

		btnChangeLanguage = (Button) findViewById(R.id.btnChangeLanguage);
		btnChangeLanguage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectLanguage();
			}
		});

		btnChangeClockTheme = (Button) findViewById(R.id.btnChangeClockTheme);
		btnChangeClockTheme.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTheme();
			}
		});

		findViewById(R.id.btn_euphrates_logo).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showAboutDialog();
					}
				});

		btnChangePrayerTimeSettings = (Button) findViewById(R.id.btnChangePrayerTimeSettings);
		btnChangePrayerTimeSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPrayerTimeSettings();
			}
		});
	}

	private void readScreenSize() {
		try {
			// One model string is forced to the non-tablet value. For other devices, a size bucket
			// of LARGE (3) or XLARGE (4) sets tabletScreen, while NORMAL (2) does not.
			if ((android.os.Build.MODEL.equals("GALAXY_Tab"))) {
				tabletScreen = false; // samsung must use non-tablet layout
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		tabletScreen = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	protected void selectPrayerTimeSettings() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.selectPrayerTimeSettings));
		final Resources res = getResources();
		final String lblsPrayerSettings[] = res
				.getStringArray(R.array.lblsPrayerSettings);
		builder.setItems(lblsPrayerSettings,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {

						// Positions 0 to 6 are presets that store their own fajr and maghrib
						// angles; for example pos 0 writes 16.5 and 2. Position 7 opens the custom
						// angle screen, and any other position does nothing.
						// lblsPrayerSettingsShort must have an entry for each preset index.
						if (pos <= 6) {
							SharedPreferences settings = getSharedPreferences(
									"OFFICECLOCK", 0);
							Editor editor = settings.edit();
							editor.putInt("PrayerTimeSettingsType", pos);
							if (pos == 0) {
								editor.putFloat("fajrDegree", 16.5f);
								editor.putFloat("maghribDegree", 2);
							}
							if (pos == 1) {
								editor.putFloat("fajrDegree", 17.7f);
								editor.putFloat("maghribDegree", 4.5F);
							}
							if (pos == 2) {
								editor.putFloat("fajrDegree", 18f);
								editor.putFloat("maghribDegree", 1f);
							}
							if (pos == 3) {
								editor.putFloat("fajrDegree", 15f);
								editor.putFloat("maghribDegree", 1f);
							}
							if (pos == 4) {
								editor.putFloat("fajrDegree", 18f);
								editor.putFloat("maghribDegree", 1f);
							}
							if (pos == 5) {
								editor.putFloat("fajrDegree", 18.5f);
								editor.putFloat("maghribDegree", 1f);
							}
							if (pos == 6) {
								editor.putFloat("fajrDegree", 19.5f);
								editor.putFloat("maghribDegree", 1f);
							}
							editor.commit();
							ClockApp.locationChanged = true;
							String[] lblsPrayerSettingsShort = res
									.getStringArray(R.array.lblsPrayerSettingsShort);
							btnChangePrayerTimeSettings
									.setText(lblsPrayerSettingsShort[pos]);
							refreshWidgets();
						}

						if (pos == 7) { // custom angles
							// The result comes back through onActivityResult under request code
							// 130.
							showCustomPrayerTimesAngleSelector();
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void showCustomPrayerTimesAngleSelector() {
		Intent intent = new Intent(this, PrayerTimeSettings.class);
		startActivityForResult(intent, 130);
	}

	protected void selectTheme() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.select));
		Resources res = getResources();
		final String lblsClockThemes[] = res
				.getStringArray(R.array.lblsClockThemes);
		builder.setItems(lblsClockThemes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						// After the theme index is stored, the static cached bitmaps in
						// ClockPaintingRoutines are recycled and nulled, and lastMoonBorj is
						// reset, so no drawing from the old theme is reused. tracker must already
						// be set by addGoogleAnalytics.
						getApp().setUILanguage();
						SharedPreferences settings = getSharedPreferences(
								"OFFICECLOCK", 0);
						Editor editor = settings.edit();
						editor.putInt("Theme", pos);
						editor.commit();
						// ---------- Google Analytics --------
						tracker.send(MapBuilder.createEvent("UX", "theme",
								String.format("%d", pos), null).build());
						// ----------
						ClockApp.locationChanged = true;
						btnChangeClockTheme.setText(lblsClockThemes[pos]);
						ClockPaintingRoutines.lastMoonBorj = -2;
						if (ClockPaintingRoutines.clockSurfaceBitmap != null) {
							ClockPaintingRoutines.clockSurfaceBitmap.recycle();
							ClockPaintingRoutines.clockSurfaceBitmap = null;
						}
						if (ClockPaintingRoutines.clockMoonBorj != null) {
							ClockPaintingRoutines.clockMoonBorj.recycle();
							ClockPaintingRoutines.clockMoonBorj = null;
						}
						if (ClockPaintingRoutines.hourHandBitmapTrans != null) {
							ClockPaintingRoutines.hourHandBitmapTrans.recycle();
							ClockPaintingRoutines.hourHandBitmapTrans = null;
						}
						if (ClockPaintingRoutines.minuteHandBitmapTrans != null) {
							ClockPaintingRoutines.minuteHandBitmapTrans
									.recycle();
							ClockPaintingRoutines.minuteHandBitmapTrans = null;
						}
						refreshWidgets();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void selectLanguage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.selectLanguage));
		Resources res = getResources();
		final String lblsLanguages[] = res
				.getStringArray(R.array.lblsLanguages);
		builder.setItems(lblsLanguages,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						getApp().setUILanguage();
						SharedPreferences settings = getSharedPreferences(
								"OFFICECLOCK", 0);
						Editor editor = settings.edit();
						editor.putInt("Language", pos);
						editor.commit();
						ClockApp.locationChanged = true;
						btnChangeLanguage.setText(lblsLanguages[pos]);
						if (ClockPaintingRoutines.clockSurfaceBitmap != null) {
							ClockPaintingRoutines.clockSurfaceBitmap.recycle();
							ClockPaintingRoutines.clockSurfaceBitmap = null;
						}

						// The activity finishes and starts a new instance of itself, so onCreate
						// runs again under the new language. refreshWidgets on the finishing
						// instance still raises the flag that its onPause and onStop act on.
						finish();
						Intent intent = new Intent(TheMainActivity.this,
								TheMainActivity.class);
						startActivity(intent);
						refreshWidgets();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	public ClockApp getApp() {
		// The cast assumes the application class is ClockApp; any other class would throw
		// ClassCastException.
		return (ClockApp) getApplicationContext();
	}

	protected void refreshWidgets() {
		// Besides asking ClockApp for fresh weather and prayer times, it sets lastMinutes to -1.
		// Any real minute (0 to 59) then differs from it, so the next loop tick starts
		// UpdateClockFaceTask.
		getApp().refreshWeather();
		getApp().refreshPrayerTimes();
		refreshWidgetsAfterHide = true;
		lastMinutes = -1; // force redraw
	}

	protected void selectDaylightSaving() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.selectDaylightType));
		Resources res = getResources();
		final String arr[] = res.getStringArray(R.array.lblsDaylight);
		builder.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				SharedPreferences settings = getSharedPreferences(
						"OFFICECLOCK", 0);
				Editor editor = settings.edit();
				editor.putInt("DaylightSaving", pos);
				editor.commit();
				ClockApp.locationChanged = true;
				btnChangeDaylightSaving.setText(arr[pos]);
				refreshWidgets();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void selectMoonBorjDisplay() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Resources res = getResources();
		final String arr[] = res.getStringArray(R.array.lblsYesNo);
		builder.setItems(arr, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				SharedPreferences settings = getSharedPreferences(
						"OFFICECLOCK", 0);
				Editor editor = settings.edit();
				// The position in lblsYesNo is stored as DisplayMoonBorj, and refreshProps reads
				// it back as the index into the same array.
				editor.putInt("DisplayMoonBorj", pos);
				editor.commit();
				ClockApp.locationChanged = true;
				btn_moon_borj_display.setText(arr[pos]);
				refreshWidgets();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void selectTempUnit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.selectTempUnit));
		Resources res = getResources();
		final String lblsTempUnits[] = res
				.getStringArray(R.array.lblsTempUnits);
		builder.setItems(lblsTempUnits,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						SharedPreferences settings = getSharedPreferences(
								"OFFICECLOCK", 0);
						Editor editor = settings.edit();
						editor.putInt("TempUnit", pos);
						editor.commit();
						ClockApp.locationChanged = true;
						btnChangeTempUnit.setText(lblsTempUnits[pos]);
						refreshWidgets();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void showHijriOffsets() {
		Resources res = getResources();
		final String lblsHijriOffsets[] = res
				.getStringArray(R.array.lblsHijriOffsets);
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.selectHijriQamariOffset));
		builder.setItems(lblsHijriOffsets,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						SharedPreferences settings = getSharedPreferences(
								"OFFICECLOCK", 0);
						Editor editor = settings.edit();
						// Stored as pos - 1 and read back in refreshProps as offset + 1. List
						// index 0 gives -1, 1 gives 0 and 2 gives +1.
						editor.putInt("HijriQamariOffset_V2", pos - 1);
						editor.commit();
						refreshProps();
						refreshWidgets();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	protected void refreshProps() {
		Resources res = getResources();
		String lblsDisplayContent[] = res
				.getStringArray(R.array.lblsDisplayContent);
		// Each stored value is used directly as an array index, so a value outside an array's
		// range throws ArrayIndexOutOfBoundsException; during onCreate the outer try catches it.
		btnChangeFirstDisplay
				.setText(lblsDisplayContent[getApp().getDisplayContent(0)]);
		btnChangeSecondDisplay
				.setText(lblsDisplayContent[getApp().getDisplayContent(1)]);
		btnChangeThirdDisplay
				.setText(lblsDisplayContent[getApp().getDisplayContent(2)]);
		String[] lblsCalendarTypes = res
				.getStringArray(R.array.lblsCalendarTypes);
		// Uses lblsCalendarTypes rather than lblsRingCalendarTypes because the stored value is a
		// calendar type; selectRingDateType maps list position 1 to type 2.
		btnChangeRingDateType.setText(lblsCalendarTypes[getApp()
				.getRingCalendarType()]);
		String[] lblsTempUnits = res.getStringArray(R.array.lblsTempUnits);
		btnChangeTempUnit.setText(lblsTempUnits[getApp().getTempUnit()]);
		String[] lblsDaylightSaving = res.getStringArray(R.array.lblsDaylight);
		btnChangeDaylightSaving.setText(lblsDaylightSaving[getApp()
				.getDaylightSaving()]);
		String[] lblsYesNo = res.getStringArray(R.array.lblsYesNo);
		btn_moon_borj_display.setText(lblsYesNo[getApp().getMoonBorjDisplay()]);
		String[] lblsLanguages = res.getStringArray(R.array.lblsLanguages);
		btnChangeLanguage
				.setText(lblsLanguages[getApp().getInterfaceLanguage(0)]);

		String[] lblsPrayerSettingsShort = res
				.getStringArray(R.array.lblsPrayerSettingsShort);
		btnChangePrayerTimeSettings.setText(lblsPrayerSettingsShort[getApp()
				.getPrayerTimeSettingsType()]);
		String[] lblsHijriOffsets = res
				.getStringArray(R.array.lblsHijriOffsets);
		btnChangeHijriQamariOffset.setText(lblsHijriOffsets[getApp()
				.getHijriQamariOffset() + 1]);

		String[] lblsCals = res.getStringArray(R.array.lblsDisplayCalendars);
		btn_calendar_on_display.setText(lblsCals[getApp().getDisplayContent(
				calendar_display_slot)]);

		String[] lblsClockThemes = res.getStringArray(R.array.lblsClockThemes);
		btnChangeClockTheme.setText(lblsClockThemes[getApp().getClockTheme()]);
	}

	private void showCityList() {
		Intent intent = new Intent(this, LocationSelectionActivity.class);
		startActivityForResult(intent, 100);
	}

	// catch selected city and refresh widget
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 130 covers the about screen and the prayer-angle screen; code 100 covers city
		// selection, which also updates the location label. A RESULT_OK raises
		// ClockApp.locationChanged.
		if (requestCode == 130) {
			if (resultCode == RESULT_OK) {
				refreshWidgetsAfterHide = true;
				ClockApp.locationChanged = true;

			}
		}
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				showCurCityProps();
				refreshWidgetsAfterHide = true;
				ClockApp.locationChanged = true;

			}
		}
		// The widget-refresh flag is set after any returned result, whatever its code or outcome.
		refreshWidgetsAfterHide = true;
	}

	protected void showCurCityProps() {
		SharedPreferences settings = getSharedPreferences(
				"OFFICECLOCK", 0);
		String city = settings.getString("locationname", "");
		String country = settings.getString("locationcountryname", "");
		// The label is "city, country", or just the city when no country is stored. Yeh and Kaf
		// are replaced, then the text is cut to 12 characters; "Isfahan, Iran" (13) becomes
		// "Isfahan, Ira...".
		if (country.length() > 0) {
			btnChangeLocation.setText(MaxString(FastStringToGlyph.ReplaceYehAndKaf(
					String.format("%s, %s", city, country)), 12));
		} else {
			btnChangeLocation.setText(MaxString(FastStringToGlyph.ReplaceYehAndKaf(String
					.format("%s", city)), 12));
		}
	}

	/**
	 * Returns at most maxnum + 3 characters: strings longer than maxnum keep their first maxnum
	 * characters plus "...".
	 */
	private CharSequence MaxString(String string, int maxnum) {
		// cut long texts
		if (string.length() > maxnum)
			return (string.substring(0, maxnum) + "...");
		return string;
	}

	// clock..
	private void setupClock() {
		// Must run after imgClockSeconds is looked up, since the seconds view receives this
		// painter before the loop starts.
		cpr = new ClockPaintingRoutines(this, (ClockApp) getApplicationContext());
		imgClockSeconds.setCPR(cpr);
		ClockRefresh();
	}

	/**
	 * Raised while UpdateClockFaceTask draws in the background and lowered in its onPostExecute.
	 */
	protected boolean holdSecondsRefresh = false;

	/**
	 * Last second and minute seen by the loop; comparing against them limits label updates to once
	 * per second and face redraws to once per minute.
	 */
	int lastSeconds = -1;
	protected int lastMinutes = -1;

	private void ClockRefresh() {
		final long mStartTime = System.currentTimeMillis();
		// Only one update loop is created per non-null mUpdateTimeTask. onPause clears the field,
		// which ends that loop, so the next onResume builds a fresh Runnable.
		if (mUpdateTimeTask == null) {
			final Handler mHandler = new Handler();

			mUpdateTimeTask = new Runnable() {
				public void run() {
					Calendar cal = Calendar.getInstance();
					long millis = SystemClock.uptimeMillis() - mStartTime;
					// The bitmap is square, so both sides use the loaded width.
					int WW = ClockApp.MainBitmapLoadedWidth;
					int HH = ClockApp.MainBitmapLoadedWidth;

					try {
						// Created on the first tick only. An exception or OutOfMemoryError is
						// logged with the size, and myBitmap stays null, so the next tick tries
						// again.
						if (myBitmap == null)
							myBitmap = Bitmap.createBitmap(WW, HH,
									Config.ARGB_8888);
					} catch (Exception e) {
						Log.v("altezo", String.format(
								"Error in bitmap creation : %d x %d",
								WW, HH));
						e.printStackTrace();
					} catch (OutOfMemoryError oo) {
						Log.v("altezo",
								String.format(
										"Error in bitmap creation (2) : %d x %d",
										WW, HH));
						oo.printStackTrace();
					}
					// A new minute, or a reset to -1 by refreshWidgets, starts one background
					// redraw of the face.
					if (imgClock != null
							&& cal.getTime().getMinutes() != lastMinutes) {
						lastMinutes = cal.getTime().getMinutes();

						UpdateClockFaceTask updateClockFace = new UpdateClockFaceTask();
						updateClockFace.execute();
					}
					if (imgClockSeconds != null) {
						Window window = getWindow();
						Rect visibleFrame = new Rect();
						window.getDecorView()
								.getWindowVisibleDisplayFrame(visibleFrame);
						imgClockSeconds.statusBarHeight = visibleFrame.top;
						// At second 0 (or a value above 59), only a 30 px wide strip about the
						// horizontal centre, as tall as the visible frame, is invalidated. With WW
						// = 480 that is x from 225 to 255. At other seconds the whole seconds view
						// is invalidated.
						if (cal.getTime().getSeconds() > 59
								|| cal.getTime().getSeconds() < 1)
							imgClockSeconds.invalidate(WW / 2 - 15, 0, WW
									/ 2 + 15, visibleFrame.height());
						else
							imgClockSeconds.invalidate();
					}
					// refresh digital labels
					if (cal.getTime().getSeconds() != lastSeconds)
						refreshDigitalClock();

					// Recorded on every tick, so a minute change is acted on by the first tick
					// that sees it.
					lastMinutes = cal.getTime().getMinutes();
					lastSeconds = cal.getTime().getSeconds();

					// The loop re-posts itself with the current nextRefresh (50 ms while visible)
					// for as long as it is still the activity's mUpdateTimeTask.
					if (mUpdateTimeTask == this)
						mHandler.postDelayed(this, nextRefresh);
				}
			};
			mHandler.postDelayed(mUpdateTimeTask, nextRefresh);
		}
	}

	// shows digital clock---
	protected void refreshDigitalClock() {
		// Device time in seconds on the NTP epoch; adding localClockOffset gives the atomic time
		// shown next to it.
		double original_time = System.currentTimeMillis() / 1000.0
				+ NtpMessage.NTP_TO_UNIX; // Current local time on the device in seconds.
								// Same epoch as in NTP.
		String timeAtomic = NtpMessage.timestampToStringShort(localClockOffset
				+ original_time);
		String timeLocal = NtpMessage.timestampToStringShort(original_time);

		TextView lblAtomicTime = (TextView) findViewById(R.id.lblAtomicTime);
		TextView lblLocalTime = (TextView) findViewById(R.id.lblDeviceTime);
		if (lblAtomicTime != null && lblLocalTime != null) {
			// Compares the double values, so the sentinel check here is by value rather than by
			// Double instance.
			if (localClockOffset.doubleValue() == error_in_atomic_time.doubleValue()) {
				lblAtomicTime.setText("Atomic Time");
				lblLocalTime.setText("Not Available");
			} else {
				lblAtomicTime.setText(new StringBuilder().append(timeAtomic)
						.append(" (Atomic)").toString());
				lblLocalTime.setText(timeLocal);
			}
		}
	}

	private void setupAtomicClock() throws Exception {
		// Starts a new AtomicClockTask on each call; it goes to the network only while the offset
		// still holds the sentinel.
		new AtomicClockTask().execute("");

	}

	protected void selectRingDateType() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.selectDateType));
		Resources res = getResources();
		final String lblsRingCalendarTypes[] = res
				.getStringArray(R.array.lblsRingCalendarTypes);
		builder.setItems(lblsRingCalendarTypes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						SharedPreferences settings = getSharedPreferences(
								"OFFICECLOCK", 0);
						Editor editor = settings.edit();
						// second ring entry is stored as calendar type 2
						if (pos == 1)
							pos = 2;
						editor.putInt("RingCalendarType_V2", pos);
						editor.commit();
						Resources res = getResources();
						String[] lblsCalendarTypes = res
								.getStringArray(R.array.lblsCalendarTypes);
						// The label follows the stored type, so list position 1 shows
						// lblsCalendarTypes[2].
						btnChangeRingDateType.setText(lblsCalendarTypes[pos]);
						refreshWidgets();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Static, so it reaches the activity only through flip, which addSwipe must set before the
	 * detector receives events. The thresholds are in pixels and pixels per second.
	 */
	public static class MyGestureDetector extends SimpleOnGestureListener {
		ViewFlipper flip;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true marks the down event as handled, so onTouch does not forward it to
			// flip1 a second time.
			super.onDown(e);
			flip.dispatchTouchEvent(e);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			super.onSingleTapUp(e);
			flip.dispatchTouchEvent(e);
			return true;
		}

		// ignore flings that drift too far vertically
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			System.out.println(" in onFling() :: ");
			// A fling that drifts more than 250 px vertically, for example from y 100 to y 400, is
			// ignored, and its end event is not forwarded.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
				return false;
			}

			// A left swipe from x 500 to x 300 (200 > 120) at a velocity of -800 (|-800| > 200)
			// shows the next page, and the mirror case shows the previous one. In either case the
			// end event is then forwarded to flip.
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flip.setInAnimation(AnimationHelper.inFromRightAnimation(animationTime));
				flip.setOutAnimation(AnimationHelper.outToLeftAnimation(animationTime));
				flip.showNext();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				flip.setInAnimation(AnimationHelper.inFromLeftAnimation(animationTime));
				flip.setOutAnimation(AnimationHelper.outToRightAnimation(animationTime));
				flip.showPrevious();
			}

			flip.dispatchTouchEvent(e2);

			// The base class returns false, so the detector reports the fling as unhandled.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Redraws the clock face into the shared myBitmap on a worker thread and hands it to imgClock
	 * on the UI thread. It needs myBitmap to be created first.
	 */
	public class UpdateClockFaceTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			holdSecondsRefresh = true;
			Canvas myCanvas = new Canvas(myBitmap);
			Paint clearPaint = new Paint();
			// The CLEAR mode erases pixels along a 25 px ring before the redraw. With a width of
			// 480 the ring is centred at radius 232 and covers radius 219.5 to 244.5 around (240,
			// 240).
			clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
			clearPaint.setStyle(Style.STROKE);
			clearPaint.setStrokeWidth(25);
			myCanvas.drawCircle(ClockApp.MainBitmapLoadedWidth / 2.0f,
					ClockApp.MainBitmapLoadedWidth / 2.0f,
					ClockApp.MainBitmapLoadedWidth / 2.0f - 8.0f, clearPaint);
			double clockFaceWidth = imgClock.getWidth();
			cpr.buildClockCanvas(true, false,
					ClockRender.Background, myCanvas,
					ClockApp.MainBitmapLoadedWidth, ClockApp.MainBitmapLoadedWidth,
					false);

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread, so setting the bitmap on the view is done here rather than in
			// doInBackground.
			imgClock.setImageBitmap(myBitmap);
			holdSecondsRefresh = false;
			refreshWidgets();
			Calendar cal = Calendar.getInstance();
			// refreshWidgets just set lastMinutes to -1. Storing the current minute again keeps
			// the next tick from starting another redraw straight away.
			lastMinutes = cal.getTime().getMinutes();
		}
	}

	/**
	 * Measures the offset between device time and an NTP server time in one request-reply
	 * exchange, and stores it in the static localClockOffset.
	 */
	private class AtomicClockTask extends AsyncTask<String, Integer, Double> {
		private String timeAtomic;
		private String timeLocal;
		private double original_time;

		@Override
		protected Double doInBackground(String... urls) {
			timeAtomic = "";
			try {
				// Once an offset is known, no request is sent and only the local time is read.
				if (localClockOffset == error_in_atomic_time) {

					/*
					 * Send request
					 */
					String serverName = "pool.ntp.org";
					InetAddress address = InetAddress.getByName(serverName);
					DatagramSocket socket = new DatagramSocket();
					byte[] buf = (new NtpMessage()).toByteArray();
					// NTP uses UDP port 123.
					DatagramPacket packet = new DatagramPacket(buf, buf.length,
							address, 123);

					// Set the transmit timestamp *just* before sending the
					// packet
					NtpMessage
							.encodeTimestamp(
									packet.getData(),
									40,
									System.currentTimeMillis() / 1000.0 + NtpMessage.NTP_TO_UNIX);

					socket.send(packet);

					/*
					 * Get response
					 */
					DatagramPacket responsePacket = new DatagramPacket(buf, buf.length);
					// The receive waits up to 3500 ms. A timeout throws, the socket is still
					// closed by the finally block, and the offset keeps the sentinel until the
					// next onResume.
					socket.setSoTimeout(3500);
					try {
						socket.receive(responsePacket);
					} finally {
						socket.close();
					}

					// Immediately record the incoming timestamp
					double destinationTimestamp = System.currentTimeMillis() / 1000.0 + NtpMessage.NTP_TO_UNIX;

					// Process response
					NtpMessage msg = new NtpMessage(responsePacket.getData());

					// round trip delay in seconds
					double roundTripDelay = (destinationTimestamp - msg.originateTimestamp)
							- (msg.transmitTimestamp - msg.receiveTimestamp);

					// offset in seconds
					localClockOffset = ((msg.receiveTimestamp - msg.originateTimestamp) + (msg.transmitTimestamp - destinationTimestamp)) / 2;
					original_time = msg.originateTimestamp;

				} else {

					// Current time in seconds. Same epoch as in NTP.
					original_time = System.currentTimeMillis() / 1000.0 + NtpMessage.NTP_TO_UNIX;
				}

				timeAtomic = NtpMessage
						.timestampToStringShort(original_time
								- localClockOffset);
				// Device local time
				timeLocal = NtpMessage.timestampToStringShort(original_time);

				publishProgress(1);
			} catch (Exception e) {
			}
			// The offset reaches the UI through the static field, which refreshDigitalClock reads
			// each second; the returned value is the sentinel.
			return error_in_atomic_time;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Double localClockOffset) {
		}
	}

	/**
	 * Sets the system clock to device time plus the NTP offset. This needs su; progress messages
	 * appear as dialogs on the UI thread.
	 */
	public class SyncWithAtomicClockInBackground extends
			AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {

			try {
				if (ShellInterface.isSuAvailable()) {
					// /dev/alarm is opened for writing just around the call to
					// setCurrentTimeMillis and then set back to mode 664.
					ShellInterface.runCommand("chmod 666 /dev/alarm");
					// The offset is in seconds and the clock takes milliseconds; an offset of 0.5
					// moves the clock forward 500 ms.
					boolean clockSet = android.os.SystemClock
							.setCurrentTimeMillis((long) (System
									.currentTimeMillis() + localClockOffset * 1000));
					ShellInterface.runCommand("chmod 664 /dev/alarm");
					if (!clockSet) {
						publishProgress("Error while setting clock");
						return null;
					}
					setupAtomicClock();
					publishProgress(getResources().getString(
							R.string.lbl_time_syncs));
					// After a successful set, device time matches the server, so the offset
					// becomes 0.0. This is not the sentinel, so the labels keep showing atomic
					// time.
					localClockOffset = 0.0;
					// reget atomic time !
					setupAtomicClock();
				} else {
					publishProgress("Can't change time on NON-ROOTED devices");

				}

			} catch (Exception e) {
				publishProgress("Error while setting clock");
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Each publishProgress call opens its own dialog, with a single Cancel button, showing
			// that message.
			if (values.length >= 1) {
				AlertDialog alertDialog = new AlertDialog.Builder(
						TheMainActivity.this).create();
				alertDialog.setTitle(getResources().getString(
						R.string.lblAtomicTimeDifference));
				alertDialog.setMessage(values[0]);
				alertDialog.setButton(getResources().getString(
						R.string.lblCancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				alertDialog.show();
			}
		}	
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the registration in onCreate; prefs is null if onCreate failed before it was
		// set.
		if (prefs != null)
			prefs.unregisterOnSharedPreferenceChangeListener(this);
	}

	private void sendTextToWidget(Context context) {
		Intent uiIntent = new Intent(
				"ACTION_WIDGET_UPDATE_FROM_ACTIVITY");
		// The hh pattern gives 12-hour time without AM or PM, for example "03:07:45".
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
		uiIntent.putExtra(
				"INTENT_EXTRA_WIDGET TEXT",
				"Button clicked on Activity at " + sdf.format(new Date()));
		context.sendBroadcast(uiIntent);
	}

	public void startAlarm() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 10);
		// RTC_WAKEUP fires on wall-clock time and wakes the device. The first trigger is 10 s from
		// now, then every 20000 ms.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				calendar.getTimeInMillis(), 20000L,
				getPendingIntentForAlarm());
		// persist the alarm status as on.
		Editor edit = prefs.edit();
		// Committing ALARM_STATUS triggers onSharedPreferenceChanged, which updates the button
		// text.
		edit.putBoolean("ALARM_STATUS", true);
		edit.commit();
	}

	/**
	 * Starts or stops the alarm depending on its current status.
	 */
	private void toggleAlarm() {
		if (isAlarmEnabled()) {
			stopAlarm();
		} else {
			startAlarm();
		}

	}

	/**
	 * Returns true if Alarm is Enabled or Started. Otherwise false.
	 * 
	 * @return - true if the alarm has been started otherwise false.
	 */
	private boolean isAlarmEnabled() {
		// Reports the stored flag rather than asking AlarmManager, so the label and the toggle
		// follow what startAlarm and stopAlarm last wrote.
		return prefs.getBoolean("ALARM_STATUS", false);
	}

	private PendingIntent getPendingIntentForAlarm() {
		Intent intent = new Intent("ACTION_WIDGET_UPDATE_FROM_ALARM");
		intent.putExtra("INTENT_EXTRA_WIDGET TEXT",
				"Alarm triggered widget");
		// PendingIntent matching ignores extras, so the same action and request code 0 let
		// stopAlarm cancel the alarm that startAlarm set.
		return PendingIntent.getBroadcast(this, 0, intent, 0);
	}

	public void stopAlarm() {
		alarmManager.cancel(getPendingIntentForAlarm());
		// persist the alarm status as off.
		Editor edit = prefs.edit();
		edit.putBoolean("ALARM_STATUS", false);
		edit.commit();

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		if ("ALARM_STATUS".equals(key)) {
			toggleButtonText();
		}
	}

	private void toggleButtonText() {
		if (isAlarmEnabled()) {
			btnAlarmToggler.setText("Stop Alarm");
		} else {
			btnAlarmToggler.setText("Start Alarm");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the 50 ms tick and forces a face redraw. ClockRefresh builds a new loop only
		// when onPause has cleared mUpdateTimeTask; on the first resume, the loop from onCreate
		// keeps running.
		nextRefresh = fastRefresh;
		refreshWidgets(); // force redraw !
		// check new location, reset clock
		ClockRefresh();
		showCurCityProps();
		try {
			// Each resume queries the time server again while no offset is known yet.
			setupAtomicClock();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onStop() {
		// The same widget refresh also runs in onPause, so with the flag set both calls are made.
		if (refreshWidgetsAfterHide)
			((ClockApp)getApplicationContext()).refreshAllWidgets(true, -1);
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		// onPause has already ended the loop.
		nextRefresh = 999999; // nomore need for show clock, save power
		
	}

	@Override
	protected void onPause() {
		if (refreshWidgetsAfterHide)
			((ClockApp) getApplicationContext()).refreshAllWidgets(true, -1);
		nextRefresh = 999999; // nomore need for show clock, save power
		// The posted Runnable checks this field before re-posting, so clearing it lets at most the
		// tick already queued run once more.
		mUpdateTimeTask = null;
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
}
