package net.mivorio.dev446828.app530265;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Holds one model per file name in a shared registry. A null or empty name keeps history in memory
 * only, with no disk reads or writes.
 */
class ChooserHistoryModel extends DataSetObservable {
	static final String TAG = ChooserHistoryModel.class
			.getSimpleName();
	private static final Object LOCK = new Object();
	private static final Map<String, ChooserHistoryModel> HISTORIES = new HashMap();

	private static final Executor EXECUTOR = Executors
			.newSingleThreadExecutor();
	final Object lock = new Object();
	final Context context;
	final String fileName;
	private Intent intent;
	private ChooseListener listener;
	private final List<ResolveWeight> activities = new ArrayList();

	final List<HistoryRecord> historyRecords = new ArrayList();

	private ListPairCallback historyListener = new DefaultListPairCallback(this,
			(byte) 0);

	private int historySize = 50;
	private boolean readPending = true;
	private boolean historyRead = false;
	boolean historyChanged = true;

	final Handler handler = new Handler();

	/**
	 * ".xml" is appended unless the name is empty or already ends with it: "history" becomes
	 * "history.xml".
	 */
	private ChooserHistoryModel(Context inputContext, String inputFileName) {
		context = inputContext.getApplicationContext();
		if ((!TextUtils.isEmpty(inputFileName))
				&& (!inputFileName.endsWith(".xml")))
			fileName = (inputFileName + ".xml");
		else
			fileName = inputFileName;
	}

	/**
	 * Creates the model on first request. It schedules the disk read on the single background
	 * executor only while a read is pending, and marks history as read so later adds are allowed.
	 */
	public static ChooserHistoryModel getInstance(Context context,
			String fileName) {
		synchronized (LOCK) {
			ChooserHistoryModel model = (ChooserHistoryModel) HISTORIES
					.get(fileName);
			if (model == null) {
				model = new ChooserHistoryModel(context, fileName);

				HISTORIES.put(fileName, model);
			}
			synchronized (model.lock) {
				if ((model.readPending) && (model.historyChanged)) {
					model.readPending = false;
					model.historyRead = true;
					if (!TextUtils.isEmpty(model.fileName))
						EXECUTOR.execute(new HistoryReadTask(model,
								(byte) 0));
				}
			}
			return model;
		}
	}

	/**
	 * Adds the record, trims to the size limit, then schedules a save and notifies the listener.
	 * It throws if history was never marked read.
	 */
	private boolean addHistoricalRecord(HistoryRecord historicalRecord) {
		boolean added;
		synchronized (lock) {
			added = historyRecords.add(historicalRecord);
			if (added) {
				historyChanged = true;
				trimHistory();
				synchronized (lock) {
					if (!historyRead)
						throw new IllegalStateException(
								"No preceding call to #readHistoricalData");
					if (historyChanged) {
						historyChanged = false;
						readPending = true;
						if (!TextUtils.isEmpty(fileName))
							EXECUTOR.execute(new HistorySaveTask(this,
									(byte) 0));
					}
				}
				notifyListener();
			}
		}
		return added;
	}

	/**
	 * Fires only when a listener exists and there is at least one activity. The listener gets a
	 * read-only view of the history.
	 */
	final void notifyListener() {
		synchronized (lock) {
			if ((historyListener != null) && (!activities.isEmpty())) {
				ListPairCallback callback = historyListener;

				Intent intent = this.intent;
				callback.onListsChanged(activities,
						Collections.unmodifiableList(historyRecords));

				notifyChanged();
			}
		}
	}

	/**
	 * Keeps only the newest historySize records; the caller must hold lock. With a limit of 50 and
	 * 53 records, the 3 oldest are removed from the front.
	 */
	final void trimHistory() {
		List history = historyRecords;
		int historySize = history.size();
		int pruneCount = historySize - this.historySize;
		if (pruneCount <= 0)
			return;
		historyChanged = true;
		for (int i = 0; i < pruneCount; i++)
			history.remove(0);
	}

	public final int getActivityCount() {
		synchronized (lock) {
			return activities.size();
		}
	}

	/**
	 * Matches by reference, not equality. Returns -1 when the activity is absent.
	 */
	public final int getActivityIndex(ResolveInfo activity) {
		List activities = this.activities;
		int activityCount = activities.size();
		for (int i = 0; i < activityCount; i++) {
			ResolveWeight currentActivity = (ResolveWeight) activities
					.get(i);
			if (currentActivity.resolveInfo == activity) {
				return i;
			}
		}
		return -1;
	}

	public final ResolveInfo getActivity(int index) {
		synchronized (lock) {
			return ((ResolveWeight) activities.get(index)).resolveInfo;
		}
	}

	/**
	 * Passing the same Intent instance does nothing. Any other value rebuilds the activity list
	 * from the PackageManager. A null intent empties the list and notifies observers directly,
	 * because notifyListener skips an empty list.
	 */
	public final void setIntent(Intent intent) {
		synchronized (lock) {
			if (this.intent == intent)
				return;
			this.intent = intent;
			activities.clear();
			if (this.intent != null) {
				List resolveInfos = context.getPackageManager()
						.queryIntentActivities(intent, 0);
				int resolveInfoCount = resolveInfos.size();
				for (int i = 0; i < resolveInfoCount; i++) {
					ResolveInfo resolveInfo = (ResolveInfo) resolveInfos
							.get(i);
					activities.add(new ResolveWeight(this,
							resolveInfo));
				}

				notifyListener();
			} else {
				notifyChanged();
			}
		}
	}

	public final void setListener(ChooseListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns an explicit Intent for the chosen component. If the listener returns true, this
	 * returns null and records no history. An out-of-range index throws.
	 */
	public final Intent chooseActivity(int index) {
		ResolveWeight chosenActivity = (ResolveWeight) activities
				.get(index);

		ComponentName chosenName = new ComponentName(
				chosenActivity.resolveInfo.activityInfo.packageName,
				chosenActivity.resolveInfo.activityInfo.name);

		Intent choiceIntent = new Intent(intent);
		choiceIntent.setComponent(chosenName);
		if (listener != null) {
			new Intent(choiceIntent);
			if (listener.onActivityChosen()) {
				return null;
			}
		}
		// An ordinary choice is recorded with weight 1.0.
		HistoryRecord historicalRecord = new HistoryRecord(chosenName,
				System.currentTimeMillis(), 1.0F);
		addHistoricalRecord(historicalRecord);
		return choiceIntent;
	}

	/**
	 * The first entry is the default. Returns null when there are no activities.
	 */
	public final ResolveInfo getDefaultActivity() {
		synchronized (lock) {
			if (!activities.isEmpty()) {
				return ((ResolveWeight) activities.get(0)).resolveInfo;
			}
		}
		return null;
	}

	public final void setDefaultActivity(int index) {
		ResolveWeight newDefaultActivity = (ResolveWeight) activities
				.get(index);
		ResolveWeight oldDefaultActivity = (ResolveWeight) activities
				.get(0);
		// The weight is the first entry's weight minus the chosen one's, plus 5. With the first
		// entry at 3.0 and the chosen one at 1.0, the record gets 7.0. Choosing index 0 gives
		// exactly 5.0.
		float weight;
		if (oldDefaultActivity != null) {
			weight = oldDefaultActivity.weight - newDefaultActivity.weight
					+ 5.0F;
		} else {
			weight = 1.0F;
		}
		ComponentName defaultName = new ComponentName(
				newDefaultActivity.resolveInfo.activityInfo.packageName,
				newDefaultActivity.resolveInfo.activityInfo.name);

		HistoryRecord historicalRecord = new HistoryRecord(defaultName,
				System.currentTimeMillis(), weight);
		addHistoricalRecord(historicalRecord);
	}
}
