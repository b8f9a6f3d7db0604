// Stand-in for ActionBar-PullToRefresh 0.9's ActionBarPullToRefresh: sets a PullToRefreshLayout up
// with its options and listener.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private Options options = new Options();
		private OnRefreshListener listener;

		public SetupWizard options(Options options) {
			this.options = options;
			return this;
		}

		/**
		 * Does nothing here, unlike the library, which makes every child of the layout pullable.
		 */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setup(options.scrollDistance, listener);
		}
	}
}
