/*
 * Touch handling runs in two stages. onInterceptTouchEvent only watches a gesture until
 * startPullIfReady sees a move past the touch slop toward an end that the mode allows and the
 * subclass reports as in view; from then on onTouchEvent owns the gesture. onTouchEvent sizes the
 * header or footer to the damped pull distance. On release it either collapses them or, past the
 * threshold, calls startRefreshing, which notifies the one listener that is set. mRefreshing
 * blocks all touch handling until onRefreshComplete is called.
 */
package com.ixtavel.wenbar.pullview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtavel.wenbar.R;

/**
 * A vertical container around a scrolling view T: dragging down while T shows its start, or up
 * while T shows its end (as the Mode allows), shows a header or footer; letting go past a
 * threshold starts refreshing and calls the listener, until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls start a refresh; set in code or by the ptrMode attribute of a layout. */
	public static enum Mode {
		/**
		 * The flags are bits: 0x1 allows pulls from the start and 0x2 from the end, so BOTH is 0x3
		 * and DISABLED allows neither.
		 */
		DISABLED(0x0), PULL_FROM_START(0x1), BOTH(0x3);

		/** The older name of PULL_FROM_START. */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;

		private final int flags;

		Mode(int flags) {
			this.flags = flags;
		}

		boolean allowsStart() {
			return (flags & 0x1) != 0;
		}

		boolean allowsEnd() {
			return (flags & 0x2) != 0;
		}

		/**
		 * Matches exactly; an unknown value such as 0x2 falls back to PULL_FROM_START instead of
		 * failing.
		 */
		static Mode fromFlags(int flags) {
			for (Mode m : values()) {
				if (m.flags == flags) {
					return m;
				}
			}
			return PULL_FROM_START;
		}
	}

	/** Called for a refresh from either end. */
	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Told which end the refresh was pulled from. */
	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The shown pull is the finger travel divided by this value, so a 100 px move grows the header
	 * by 50 px.
	 */
	private static final float FRICTION = 2.0f;
	private static final int THRESHOLD_DP = 60;

	private final T mRefreshableView;
	private final View mHeader;
	private final View mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private boolean mRefreshing;
	/** 0 while not pulling, 1 while pulling from the start, -1 from the end. */
	private int mPulling;
	private float mDownY;
	private float mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
			if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
				mMode = Mode.fromFlags(a.getInteger(R.styleable.PullToRefresh_ptrMode, 0x1));
			}
			a.recycle();
		}
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 2.0 this is 120 px, so with FRICTION 2 the finger must travel 240 px from
		// where the pull began.
		mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		LayoutInflater inflater = LayoutInflater.from(context);
		// Header and footer come from one layout, so both contain the text and progress ids that
		// setLabel looks up.
		mHeader = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		mFooter = inflater.inflate(R.layout.pull_to_refresh_header_vertical, this, false);
		// This call runs inside the base constructor, before the subclass's own field
		// initialisers, so the override must not rely on them.
		mRefreshableView = createRefreshableView(context, attrs);
		// The view was built from this container's attributes: it must not share its id or visibility.
		mRefreshableView.setId(android.R.id.list);
		mRefreshableView.setVisibility(View.VISIBLE);

		// Header and footer start at zero height and the refreshable view takes weight 1, so it
		// fills the space that is left and shrinks as a panel grows.
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		resetLoadingViews();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its very first row. */
	protected abstract boolean isReadyForPullStart();

	/** Whether the refreshable view shows its very last row. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * Setting one kind of listener clears the other, so at most one is ever called.
	 */
	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** Ends the refreshing state and hides the header and footer. */
	public final void onRefreshComplete() {
		// This must be called after each refresh; until then both touch handlers return false at
		// once.
		mRefreshing = false;
		mPulling = 0;
		resetLoadingViews();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = 0;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Once this returns true, Android takes the rest of the gesture from the child, which
			// receives ACTION_CANCEL, and later events go to onTouchEvent.
			return startPullIfReady(event.getY());
		default:
			return mPulling != 0;
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPulling = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == 0 && !startPullIfReady(event.getY())) {
				return true;
			}
			// The sign of mPulling turns travel toward the pull into a positive value: a pull from
			// the end with the finger 80 px up gives -80 * -1 / 2 = 40, and moving back past the
			// start clamps to 0.
			mPullDistance = Math.max(0f, (event.getY() - mDownY) * mPulling) / FRICTION;
			showPull();
			return true;
		case MotionEvent.ACTION_UP:
			// showPull uses the same test for its label, so the release text always means that
			// letting go will refresh.
			if (mPulling != 0 && mPullDistance >= mThreshold) {
				startRefreshing();
			} else {
				mPulling = 0;
				resetLoadingViews();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mPulling = 0;
			resetLoadingViews();
			return true;
		default:
			return true;
		}
	}

	private boolean startPullIfReady(float y) {
		if (mPulling != 0) {
			return true;
		}
		float dy = y - mDownY;
		// With a slop of 16 px, a 20 px downward move while the first row shows starts a pull from
		// the start, and a 10 px move does not.
		if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
			mPulling = 1;
		} else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
			mPulling = -1;
		}
		if (mPulling != 0) {
			// The pull is measured from where it began, so the slop is not part of it.
			mDownY = y;
			mPullDistance = 0f;
		}
		return mPulling != 0;
	}

	private void showPull() {
		View view = mPulling > 0 ? mHeader : mFooter;
		setLabel(view, mPullDistance >= mThreshold ? (mPulling > 0 ? R.string.pull_to_refresh_release_label
				: R.string.pull_to_refresh_from_bottom_release_label)
				: (mPulling > 0 ? R.string.pull_to_refresh_pull_label
						: R.string.pull_to_refresh_from_bottom_pull_label), false);
		setHeight(view, (int) mPullDistance);
		if (mPulling < 0) {
			// keep the last row in sight while the footer grows
			scrollRefreshableViewToEnd();
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		// mPulling keeps its sign through the refresh; only onRefreshComplete clears it, because
		// touches are ignored in the meantime.
		boolean fromStart = mPulling > 0;
		View view = fromStart ? mHeader : mFooter;
		setLabel(view, fromStart ? R.string.pull_to_refresh_refreshing_label
				: R.string.pull_to_refresh_from_bottom_refreshing_label, true);
		setHeight(view, LayoutParams.WRAP_CONTENT);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	/** Scrolls the refreshable view to its last row; nothing by default. */
	protected void scrollRefreshableViewToEnd() {
	}

	private void resetLoadingViews() {
		setHeight(mHeader, 0);
		setHeight(mFooter, 0);
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	/**
	 * The view must hold a TextView and a ProgressBar under these ids; otherwise the lookups fail
	 * at run time.
	 */
	private static void setLabel(View view, int label, boolean refreshing) {
		((TextView) view.findViewById(R.id.pull_to_refresh_text)).setText(label);
		((ProgressBar) view.findViewById(R.id.pull_to_refresh_progress))
				.setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	/**
	 * Height 0 hides the view, and any other value, including WRAP_CONTENT, shows it; the null
	 * check skips sizing for a view that has no layout params.
	 */
	private static void setHeight(View view, int height) {
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		if (lp != null) {
			lp.height = height;
			view.setLayoutParams(lp);
		}
		view.setVisibility(height == 0 ? View.GONE : View.VISIBLE);
	}
}
