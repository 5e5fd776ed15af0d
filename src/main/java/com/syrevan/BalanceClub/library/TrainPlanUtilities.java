/*
 * Shows an elapsed-time clock for an open plan in a TextView and keeps it running. setDuration
 * reads the plan's start date from ListaPlanoTreino and works out the elapsed milliseconds once.
 * It then formats them as HH:MM:SS on the UI thread and schedules a one-shot task a second later
 * that adds 1000 ms and calls setDuration again, so the clock ticks until finishTimer is true.
 * Passing restart as true resets the instance's timer and elapsed count.
 */
package com.syrevan.BalanceClub.library;

import android.app.Activity;
import android.widget.TextView;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TrainPlanUtilities {

	Boolean finishTimer = false;
	Date data_registo = null;
	/**
	 * Elapsed milliseconds. It is taken from currDateTime only on the first call or a restart,
	 * then grows by one second per tick, so currDateTime is not read again.
	 */
	public Long diffOriginal;
	Timer timer;

	public void setDuration(final Boolean restart, final String plano, final Date currDateTime, final Activity activity, final TextView textviewDuration) {
		ListaPlanoTreino listaPlanoTreino = ListaPlanoTreino.getSingletonInstance();
		if(listaPlanoTreino == null || listaPlanoTreino.relOpenPlanDate == null) return;
		if (listaPlanoTreino.relOpenPlanDate.containsKey(plano)) {
			// If plano has no entry, data_registo keeps the value from an earlier call.
			data_registo = listaPlanoTreino.relOpenPlanDate.get(plano);
		}
		if (data_registo == null) return;
		if (restart) {
			// Cancels the running timer so the old chain of ticks stops before a new one begins.
			if (timer != null) {
				timer.cancel();
			}
			timer = null;
		}
		if (timer == null) timer = new Timer();

		if (diffOriginal == null || restart)
			diffOriginal = currDateTime.getTime() - data_registo.getTime();
		long diff = diffOriginal;
		// For example, a diff of 3725000 ms gives 1 hour with 125000 ms left, which is 2 minutes
		// and 5 seconds, shown as "01:02:05". Hours of 100 or more print all their digits.
		int diffHours = (int) (diff / (60 * 60 * 1000));
		int diffMinutes = (int) ((diff % (60 * 60 * 1000)) / (60 * 1000));
		int diffSeconds = (int) (((diff % (60 * 60 * 1000)) % (60 * 1000)) / 1000);
		final StringBuilder time = new StringBuilder();

		if (diffHours < 10) {
			time.append("0").append(diffHours);
		} else
			time.append(diffHours);
		time.append(":");
		if (diffMinutes < 10) {
			time.append("0").append(diffMinutes);
		} else
			time.append(diffMinutes);
		time.append(":");
		if (diffSeconds < 10) {
			time.append("0").append(diffSeconds);
		} else
			time.append(diffSeconds);
		try {


			activity.runOnUiThread(new Runnable() {
				public void run() {
					textviewDuration.setText(time.toString());
				}
			});

			// Scheduled once, not repeating. Each run schedules the next one by calling
			// setDuration with restart false, which reuses the same Timer.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (diffOriginal == null) diffOriginal = 1000L;
					else diffOriginal += 1000L;

					if (!finishTimer)
						setDuration(false, plano, currDateTime, activity, textviewDuration);
				}


			}, 1000L);

		} catch (Exception ex) {

		}
	}
}
