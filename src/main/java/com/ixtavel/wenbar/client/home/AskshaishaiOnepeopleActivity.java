/*
 * Shows one user's posts in a pull-to-refresh list and lets the signed-in user reply to them
 * through a bottom input bar with an emoticon panel. loadDatas pages posts in from
 * GetshaishaionepeopleRequest into askList, which the adapter shares with the reply bar and the
 * EditText. The send button posts a ReplyshaishaiRequest and appends the returned reply to the
 * matching post. A global-layout listener estimates the soft keyboard's height, and that height
 * sizes the emoticon PopupWindow and the spacer view under it. Network results come back through
 * listeners that hand their UI work to MyPost.post.
 */
package com.ixtavel.wenbar.client.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtavel.wenbar.AskbarApplication;
import com.ixtavel.wenbar.R;
import com.ixtavel.wenbar.client.home.adapter.AskshaishaionepeopleTopicAdapter;
import com.ixtavel.wenbar.client.login.LoginActivity;
import com.ixtavel.wenbar.entity.AskEntity;
import com.ixtavel.wenbar.entity.ReplyShaishaiEntity;
import com.ixtavel.wenbar.pullview.PullToRefreshBase;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.Mode;
import com.ixtavel.wenbar.pullview.PullToRefreshBase.OnRefreshListener2;
import com.ixtavel.wenbar.pullview.PullToRefreshListView;
import com.ixtavel.wenbar.request.GetshaishaionepeopleRequest;
import com.ixtavel.wenbar.request.ReplyshaishaiRequest;
import com.ixtavel.wenbar.util.ErrorInfo;
import com.ixtavel.wenbar.util.Expressions;
import com.ixtavel.wenbar.util.emotion.EmoticonsGridAdapter.KeyClickListener;
import com.ixtavel.wenbar.util.emotion.EmoticonsPagerAdapter;
import com.ixtavel.wenbar.widget.NoDatasLayout;
import com.easy.cn.request.IRequest;
import com.easy.cn.request.RequestListener;
import com.easy.cn.ws.result.BaseResultEntity;
import com.easy.cn.ws.sender.Sender;
import com.easy.cn.ws.util.MyPost;

import java.util.ArrayList;
import java.util.List;

public class AskshaishaiOnepeopleActivity extends Activity implements KeyClickListener {

    private NoDatasLayout no_datas_layout;
    private PullToRefreshListView listview_layout;
    private ListView data_list;

    /**
     * One-based page number. It is reset to 1 on refresh, raised by one on pull-up, and lowered
     * again when a pull-up fails.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private LinearLayout home_page;

    private List<AskEntity> askList = new ArrayList<AskEntity>();
    private AskshaishaionepeopleTopicAdapter adapter;
    private ListView talkView;
    private Button messageButton; // 发送消息
    private ImageView choose; // 表情选择
    private EditText edit; // 显示表情
    private Bitmap uploadBitmap; // 上传资源的bitmap

    private ViewPager pager;
    private TextView title_text;
    private ViewGroup mImageCircleView;
    /**
     * Last measured gap between the root view's height and the visible frame's bottom. It lets the
     * layout listener spot the keyboard closing.
     */
    int previousHeightDiffrence = 0;
    private PopupWindow popupWindow;
    private ImageView img_images1, img_images2, img_images3;
    private View popUpView;
    private LinearLayout reply_layout;
    private LinearLayout emoticonsCover;
    private String uid;
    private View loadingView;
    /**
     * Height used for the emoticon popup and the spacer. It starts from the keyboard_height
     * dimension and is replaced by each measured keyboard height above 100 pixels.
     */
    private int keyboardHeight;
    private boolean isKeyBoardVisible;
    private String[] expressionImageNames;
    private int[] expressionImages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_shaishaionepeople);
        // The poster whose items are listed. It is compared with the signed-in uid to pick the
        // title, so the extra must be present.
        uid = getIntent().getStringExtra("uid");
        loadingView = findViewById(R.id.loading_view);
        listview_layout = (PullToRefreshListView) findViewById(R.id.data_list);
        data_list = listview_layout.getRefreshableView();
        no_datas_layout = (NoDatasLayout) findViewById(R.id.no_datas_layout);
        no_datas_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDatas(false);
            }
        });
        // Pull-down reloads from page one, and pull-up appends the next page.
        listview_layout.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadDatas(false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                loadDatas(true);
            }
        });
        title_text = (TextView) findViewById(R.id.title_text);
        if (uid.equals(AskbarApplication.getInstance().getUid())) {
            title_text.setText("我的晒晒");
        } else {
            title_text.setText("TA的晒晒");
        }
        findViewById(R.id.title_action).setVisibility(View.GONE);
        findViewById(R.id.title_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        loadDatas(false);
        // This is the same ListView as data_list. Touching it closes the emoticon popup, the
        // keyboard and the reply bar. It returns false so the list still scrolls and handles
        // clicks.
        talkView = listview_layout.getRefreshableView();
        talkView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏表情选择框
                hiddenInput(2);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                reply_layout.setVisibility(View.GONE);
                return false;
            }
        });
        reply_layout = (LinearLayout) findViewById(R.id.reply_layout);
        reply_layout.setVisibility(View.GONE);
        home_page = (LinearLayout) findViewById(R.id.home_page);
        messageButton = (Button) findViewById(R.id.MessageButton);
        messageButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Captured as final so the error callback can put the text back if sending fails.
                final String messageshaishai = edit.getText().toString();
                if (AskbarApplication.getInstance().isLogin()) {
                    // Replies shorter than two characters are refused before any request is built.
                    // A user who is not signed in is sent to LoginActivity instead.
                    if (messageshaishai.length() < 2) {
                        Toast.makeText(AskshaishaiOnepeopleActivity.this, "回复的内容不能少于两个字符", Toast.LENGTH_SHORT).show();
                    } else {
                        // The EditText's tag must hold at least two comma-separated values. The
                        // first two become the third and fourth request arguments. The field is
                        // cleared right away, and the text is restored only in onError.
                        String[] strs = ((String) edit.getTag()).split(",");
                        edit.setText("");
                        com.ixtavel.wenbar.request.ReplyshaishaiRequest request = new com.ixtavel.wenbar.request.ReplyshaishaiRequest(AskbarApplication.getInstance().getUid(),
                                AskbarApplication.getInstance().getUserName(),
                                strs[0], strs[1], messageshaishai);
                        Sender sender = new Sender();
                        sender.send(request, new RequestListener<ReplyShaishaiEntity>() {
                            @Override
                            public void onReceived(final BaseResultEntity<ReplyShaishaiEntity> result, IRequest<?> message) {
                                MyPost.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        hiddenInput(2);
                                        reply_layout.setVisibility(View.GONE);
                                        // Only the first returned reply is used. It is appended to
                                        // every post whose aid equals the reply's sid, and the
                                        // adapter is then told to redraw.
                                        ReplyShaishaiEntity reply = result.getRespResult().get(0);
                                        for (int i =0;i<askList.size();i++){
                                            if (askList.get(i).getAid().equals(reply.getSid())){
                                                askList.get(i).getReplylist().add(reply);
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }

                            @Override
                            public void onError(final Exception e, IRequest<?> message) {
                                MyPost.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ErrorInfo errinfo = new ErrorInfo(
                                                AskshaishaiOnepeopleActivity.this, e.getMessage(), 1);
                                        errinfo.editerrorinfo();
                                        edit.setText(messageshaishai);
                                    }
                                });
                            }

                        });
                    }
                } else {
                    Intent i = new Intent(AskshaishaiOnepeopleActivity.this,
                            LoginActivity.class);
                    startActivity(i);
                }
            }
        });
        //上传图片，没有这个功能，隐藏起
        findViewById(R.id.uploadimg).setVisibility(View.GONE);
        /*编辑表情*/
        emoticonsCover = (LinearLayout) findViewById(R.id.footer_for_emoticons);
        // The popup's content is inflated without a parent because it lives in a PopupWindow and
        // not in the activity layout.
        popUpView = getLayoutInflater().inflate(R.layout.emoticons_popup, null);
        pager = (ViewPager) popUpView.findViewById(R.id.emoticons_pager);
        mImageCircleView = (ViewGroup) popUpView.findViewById(R.id.layout_circle_images);
        float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
        // Applies the default dimension through the same filter as measured heights, so the spacer
        // gets that height before any keyboard has been seen.
        changeKeyboardHeight((int) popUpheight);

        expressionImages = Expressions.expressionImgs;
        expressionImageNames = Expressions.expressionImgNames;

        edit = (EditText) findViewById(R.id.MessageText);
        choose = (ImageView) findViewById(R.id.emotion_happy);
        edit.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        break;
                    // Dismisses the emoticon popup on touch-down so the soft keyboard can take its
                    // place. It returns false so the EditText still gets focus and cursor
                    // handling.
                    case MotionEvent.ACTION_DOWN:
                        hiddenInput(0);
                        break;
                }
                return false;
            }
        });
        choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles the popup. Each time it opens, it returns to the first page and takes
                // the latest keyboardHeight. The spacer of that height is shown only while the
                // keyboard is hidden, so the layout keeps room under the reply bar for the popup.
                if (!popupWindow.isShowing()) {
                    pager.setCurrentItem(0);
                    popupWindow.setHeight(keyboardHeight);
                    if (isKeyBoardVisible) {
                        emoticonsCover.setVisibility(LinearLayout.GONE);
                    } else {
                        emoticonsCover.setVisibility(LinearLayout.VISIBLE);
                    }
                    popupWindow.showAtLocation(reply_layout,
                            Gravity.BOTTOM, 0, 0);

                } else {
                    popupWindow.dismiss();
                }
            }
        });

        enablePopUpView();
        checkKeyboardHeight(home_page);
        getWindow().setSoftInputMode(
                LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    private void changeKeyboardHeight(int height) {

        // Heights of 100 pixels or less are ignored. A small gap from the status or navigation bar
        // then never shrinks the panel.
        if (height > 100) {
            keyboardHeight = height;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, keyboardHeight);
            emoticonsCover.setLayoutParams(params);
        }
    }

    // Unknown names fall back to the first expression image
    private int getImage(String path) {
        int j = 0;

        // Linear search by exact name. The first match wins, and j stays 0 when nothing matches.
        for (int i = 0; i < expressionImageNames.length; i++) {
            if (expressionImageNames[i].equals(path)) {
                j = i;
                break;
            }
        }
        return expressionImages[j];

    }

    private void checkKeyboardHeight(final View parentLayout) {

        // Runs on every layout pass of the page root. It treats root height minus the visible
        // frame's bottom as the space the keyboard covers.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);

                int screenHeight = parentLayout.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                // A drop of more than 50 pixels means the keyboard closed, so the popup goes with
                // it. For example, a root of 1920 with a visible bottom of 1100 gives 820. When
                // the next pass gives 0, the drop is 820 and the popup is dismissed.
                if (previousHeightDiffrence - heightDifference > 50) {
                    popupWindow.dismiss();
                }

                previousHeightDiffrence = heightDifference;
                // A gap over 100 counts as an open keyboard, and its height becomes the new panel
                // height. In the example above, 820 is stored and the spacer is resized to it.
                if (heightDifference > 100) {

                    isKeyBoardVisible = true;

                    changeKeyboardHeight(heightDifference);

                } else {

                    isKeyBoardVisible = false;

                }
            }
        });

    }


    private void enablePopUpView() {
        pager.setCurrentItem(0);
        // The activity is passed both as the context and as the KeyClickListener, so emoticon taps
        // come back to keyClickedIndex. The circle view is the page-indicator container.
        EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(this, this, mImageCircleView);

        pager.setAdapter(adapter);
        // Three indicator dots start with the first one highlighted, which matches
        // setCurrentItem(0).
        img_images1 = (ImageView) mImageCircleView.findViewById(R.id.img_images1);
        img_images1.setBackgroundResource(R.drawable.news_diang);
        img_images2 = (ImageView) mImageCircleView.findViewById(R.id.img_images2);
        img_images2.setBackgroundResource(R.drawable.news_diang1);

        img_images3 = (ImageView) mImageCircleView.findViewById(R.id.img_images3);
        img_images3.setBackgroundResource(R.drawable.news_diang1);

        pager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

                // Highlights the dot for the selected page. Positions past 2 leave the dots
                // unchanged, so a fourth page would get no indicator.
                switch (position) {
                    case 0:
                        img_images1.setBackgroundResource(R.drawable.news_diang);
                        img_images2.setBackgroundResource(R.drawable.news_diang1);
                        img_images3.setBackgroundResource(R.drawable.news_diang1);
                        break;
                    case 1:
                        img_images1.setBackgroundResource(R.drawable.news_diang1);
                        img_images2.setBackgroundResource(R.drawable.news_diang);
                        img_images3.setBackgroundResource(R.drawable.news_diang1);
                        break;
                    case 2:
                        img_images1.setBackgroundResource(R.drawable.news_diang1);
                        img_images2.setBackgroundResource(R.drawable.news_diang1);
                        img_images3.setBackgroundResource(R.drawable.news_diang);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Created without focus so the EditText keeps input while the panel is open. The height
        // set here is only the start value, because the choose button resets it before each show.
        popupWindow = new PopupWindow(popUpView, LayoutParams.MATCH_PARENT, keyboardHeight, false);

        TextView backSpace = (TextView) popUpView
                .findViewById(R.id.back);
        backSpace.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Action 0 is ACTION_DOWN with the delete key code. Sending it into the EditText
                // removes one character, or one emoticon span, at the cursor just as the
                // keyboard's delete key would.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0,
                        0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
                edit.dispatchKeyEvent(event);
            }

        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Hides the spacer on every dismissal, however it happens, so no empty gap is left
                // under the reply bar.
                emoticonsCover.setVisibility(LinearLayout.GONE);
            }
        });
    }

    @Override
    public void keyClickedIndex(final String index) {
        // The image comes from getImage, so an unknown name shows the first emoticon.
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                getImage(index));
        ImageSpan imageSpan = new ImageSpan(this, bitmap);
        // Drops the first and last characters of the name and covers the rest with the image. For
        // example, a 5-character name gives 3 characters of text, and the span runs over offsets 0
        // to 3, which is the whole string. Names shorter than two characters would throw here.
        SpannableString spannableString = new SpannableString(index
                .substring(1, index.length() - 1));
        spannableString.setSpan(imageSpan, 0, index.length() - 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        edit.append(spannableString);

    }

    /**
     * Mode 0 closes only the emoticon popup, mode 1 only the soft keyboard, and mode 2 both. Any
     * other value does nothing.
     */
    private void hiddenInput(int index) {

        if (index == 0) {
            popupWindow.dismiss();
        }
        if (index == 1) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
        if (index == 2) {
            popupWindow.dismiss();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(edit.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

        }
    }


    private void loadDatas(final boolean isShowMore) {
        //加载
        if (isShowMore) {
            pageIndex = pageIndex + 1;
        } else {
            pageIndex = 1;

        }
        // pageIndex 3 asks for items 20 to 30.
        int startpage = (pageIndex - 1) * pageSize;
        int endpage = pageIndex * pageSize;

        // The JSON is built by plain string concatenation, so uid goes in unescaped. With
        // pageIndex 1 the request asks for startpage "0" and endpage "10".
        GetshaishaionepeopleRequest request = new GetshaishaionepeopleRequest("{\"startpage\":\"" + startpage + "\",\"endpage\":\"" + endpage + "\",\"uid\":\"" + uid + "\"}");
        Sender sender = new Sender();
        sender.send(request, new RequestListener<AskEntity>() {
            @Override
            public void onReceived(final BaseResultEntity<AskEntity> result, IRequest<?> message) {
                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        List<AskEntity> list = result.getRespResult();
                        // A refresh replaces the list and a pull-up appends to it. Either way, the
                        // new items are added in server order.
                        if (askList != null && !isShowMore) {
                            askList.clear();
                        }
                        for (AskEntity topicEntity : list) {
                            askList.add(topicEntity);
                        }
                        if (isShowMore) {
                            // Fewer than pageSize items on a pull-up means the last page was
                            // reached. Only a toast is shown, and pageIndex is kept.
                            if (list.size() < pageSize)
                                Toast.makeText(AskshaishaiOnepeopleActivity.this,
                                        getString(R.string.no_more_datas), Toast.LENGTH_SHORT).show();
                            // Steps pageIndex back only when the whole list is still empty after
                            // the pull-up.
                            if (askList.size() <= 0) {
                                pageIndex = pageIndex - 1;
                            }
                            if (askList.isEmpty()) {
                                no_datas_layout.setVisibility(View.VISIBLE);
                                listview_layout.setVisibility(View.GONE);
                            } else {
                                // Pull-ups reuse the existing adapter, so this path needs an
                                // earlier refresh to have created one.
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // 清除未读
                            AskbarApplication.getInstance().setWeilununreads("0");
                            Intent intent = new Intent("jason.broadcast.action");
                            intent.putExtra("data", "hasnewmessage");
                            sendBroadcast(intent);
                            if (askList.isEmpty()) {
                                no_datas_layout.setVisibility(View.VISIBLE);
                                listview_layout.setVisibility(View.GONE);
                            } else {
                                no_datas_layout.setVisibility(View.GONE);
                                listview_layout.setVisibility(View.VISIBLE);
                            }
                            // Each refresh builds a fresh adapter over the same askList. The
                            // adapter also gets the reply bar and the EditText, so tapping a post
                            // can open the reply input.
                            adapter = new AskshaishaionepeopleTopicAdapter(askList,
                                    AskshaishaiOnepeopleActivity.this, reply_layout, edit);
                            data_list.setAdapter(adapter);

                        }
                        listview_layout.onRefreshComplete();
                        // Both pull directions are turned on after the first response, whether or
                        // not it held data.
                        listview_layout.setMode(Mode.BOTH);
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(final Exception e, IRequest<?> message) {
                MyPost.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorInfo errinfo = new ErrorInfo(
                                AskshaishaiOnepeopleActivity.this, e.getMessage());
                        errinfo.editerrorinfo();
                        // A failed first page shows the empty-state view, and tapping that view
                        // retries. A failed pull-up rolls pageIndex back, so the next pull-up asks
                        // for the same page again. For example, a failed request for page 3 leaves
                        // pageIndex at 2.
                        if (!isShowMore) {
                            no_datas_layout.setVisibility(View.VISIBLE);
                            listview_layout.setVisibility(View.GONE);
                        } else {
                            pageIndex = pageIndex - 1;
                        }
                        listview_layout.onRefreshComplete();
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }

        });

    }

}
