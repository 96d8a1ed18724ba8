/*
 * Shows an on-screen PIN keypad whose digit layout is shuffled by the Newland K21 PIN module, then
 * runs PIN entry on that module. After layout, each of the 13 key views reports its screen
 * rectangle into coordinateMap. When the map has all 13 entries, getRandomKeyBoardNumber packs the
 * rectangles into bytes, loads a random keyboard, relabels the digit keys in the returned order
 * and sets pinInput. Only then does startStandardPinInput begin. Its events update inputLen, post
 * progress to mHandler, and end through setResult on cancel, success or failure.
 */
package com.brarenor.sdk.base.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.util.DeviceUtil;
import com.brarenor.sdk.R;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.K21PininutEvent;
import com.newland.mtype.module.common.pin.KeyManageType;
import com.newland.mtype.module.common.pin.KeySoundParams;
import com.newland.mtype.module.common.pin.KeySoundType;
import com.newland.mtype.module.common.pin.KeyboardRandom;
import com.newland.mtype.module.common.pin.PinConfirmType;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

public class NewLandPinInput extends BaseInput {
    private static final String TAG = NewLandPinInput.class.getSimpleName();

    private Device device;
    private K21Pininput pinInput;

    /**
     * Digits typed so far, counted from ENTER and BACKSPACE events; it never drops below zero.
     */
    private int inputLen = 0;

    private TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv0, clear, ensure;
    //view的组件集合
    private List<View> componentList = new ArrayList<>();
    //view的tag 与屏幕坐标的map
    private Map<String, List<Integer>> coordinateMap = new TreeMap<>(new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_land_layout, container, false);
    }

    @Override
    void onViewPrepared(View view, @Nullable Bundle savedInstanceState) {
        // initView must run first because addListener walks componentList, which initView fills.
        initView(view);
        addListener();
    }

    private void initView(View view) {
        cancel = (ImageView) view.findViewById(R.id.cancel);
        tv1 = (TextView) view.findViewById(R.id.tv1);
        tv2 = (TextView) view.findViewById(R.id.tv2);
        tv3 = (TextView) view.findViewById(R.id.tv3);
        tv4 = (TextView) view.findViewById(R.id.tv4);
        tv5 = (TextView) view.findViewById(R.id.tv5);
        tv6 = (TextView) view.findViewById(R.id.tv6);
        tv7 = (TextView) view.findViewById(R.id.tv7);
        tv8 = (TextView) view.findViewById(R.id.tv8);
        tv9 = (TextView) view.findViewById(R.id.tv9);
        tv0 = (TextView) view.findViewById(R.id.tv0);
        clear = (TextView) view.findViewById(R.id.clear);
        ensure = (TextView) view.findViewById(R.id.ensure);
        // Thirteen views are added: cancel, the ten digits, clear and ensure; that count is what
        // the layout callback waits for.
        componentList.add(cancel);
        componentList.add(tv0);
        componentList.add(tv1);
        componentList.add(tv2);
        componentList.add(tv3);
        componentList.add(tv4);
        componentList.add(tv5);
        componentList.add(tv6);
        componentList.add(tv7);
        componentList.add(tv8);
        componentList.add(tv9);
        componentList.add(clear);
        componentList.add(ensure);

    }

    /**
     * 给每一个需要取得坐标的view 设立监听， 构建view的map 对象， 然后统一 处理， 并将坐标集合的长度作为监听事件，防止每个view都设立个监听事件
     */

    private void addListener() {
        // Without an inputActivity no listeners are registered, so no keyboard is loaded and PIN
        // entry never starts.
        if (inputActivity == null) {
            return;
        }
        for (int i = 0; i < componentList.size(); i++) {
            //得到键盘布局的view;
            final View view = componentList.get(i);
            //给该组件设立监听，当view状态改变的时候回调，获取其在屏幕上的位置 来构建坐标系。
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                //防止多次监听，回调时先将监听事件取消。
                @TargetApi(16)
                @Override
                public void onGlobalLayout() {
                    // Global layout fires on every layout pass, so the listener removes itself
                    // first and each view records its rectangle only once.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    //以view的tag为key保存其坐标
                    String tag = (String) view.getTag();
                    List loc = getLocationOnScreen(view);
                    coordinateMap.put(tag, loc);
                    //坐标集长度为13，表示所有坐标已取完。
                    if (coordinateMap.size() == 13) {
                        getRandomKeyBoardNumber();
                        // pinInput stays null when the device has no PIN module, and then nothing
                        // is started.
                        if (pinInput == null) {
                            return;
                        }

                        final DeviceEventListener<K21PininutEvent> pinInputListener = new DeviceEventListener<K21PininutEvent>() {

                            @Override
                            public void onEvent(K21PininutEvent event, Handler handler) {
                                if (event.isProcessing()) {
                                    // 按键时更新已输入的位数并通知界面
                                    PinInputEvent.NotifyStep notifyStep = event.getNotifyStep();
                                    if (notifyStep == PinInputEvent.NotifyStep.ENTER) {
                                        Log.i(TAG, "按了数字键");
                                        inputLen++;
                                    } else if (notifyStep == PinInputEvent.NotifyStep.BACKSPACE) {
                                        // A backspace at zero length keeps the count at zero.
                                        inputLen = inputLen > 0 ? inputLen - 1 : 0;
                                        Log.i(TAG, "按了退格键");
                                    }
                                    // Message code 32 carries the current length in both obj and
                                    // arg1 for the handler to show progress.
                                    Message msg = mHandler.obtainMessage(32);
                                    msg.obj = inputLen;
                                    msg.arg1 = inputLen;
                                    msg.sendToTarget();
                                } else if (event.isUserCanceled()) {
                                    // 用户取消，返回界面
                                    Log.i(TAG, "按了取消键");
                                    setResult(2049, null, true);
                                } else if (event.isSuccess()) {
                                    // 获取成功，返回pin
                                    Log.i(TAG, "输入成功");
                                    Intent data = new Intent();
                                    // A successful entry of zero length returns an empty byte
                                    // array instead of an encrypted block.
                                    if (event.getInputLen() != 0) {
                                        byte[] pin = event.getEncrypPin();
                                        data.putExtra("PIN", pin);
                                    } else {
                                        byte[] pin = "".getBytes();
                                        data.putExtra("PIN", pin);
                                    }
                                    setResult(Activity.RESULT_OK, data);
                                } else {
                                    Log.i(TAG, "密码输入异常", event.getException());
                                    // Any outcome that is not processing, cancel or success logs
                                    // the exception and ends with code 2048 and no data.
                                    setResult(2048, null);
                                }
                            }

                            public Handler getUIHandler() {
                                // 事件处理运行在哪个handler
                                return null;
                            }

                        };
                        // Entry uses working key pikIndex under MKSK with the account, passes 6 as
                        // the length argument, requires the enter key to confirm, times out after
                        // 30 seconds and turns on sound for every key kind.
                        pinInput.startStandardPinInput(null, new WorkingKey(pikIndex), KeyManageType.MKSK,
                                AccountInputType.USE_ACCOUNT, account, 6, null, new byte[]{70, 70, 70, 70, 70, 70, 70, 70, 70, 70}, PinConfirmType.ENABLE_ENTER_COMMANG,
                                30L, TimeUnit.SECONDS, new KeySoundParams(KeySoundType.NumKeySound.TURNON_KEYSOUND, KeySoundType.StarKeySound.TURNON_KEYSOUND, KeySoundType.PoundKeySound.TURNON_KEYSOUND,
                                        KeySoundType.CancelKeySound.TURNON_KEYSOUND, KeySoundType.BackspaceKeySound.TURNON_KEYSOUND,
                                        KeySoundType.EnterKeySound.TURNON_KEYSOUND), null, pinInputListener);
                    }
                }
            });
        }
    }

    /**
     * 获取view在屏幕上的左上和右下坐标
     */
    private List getLocationOnScreen(View view) {
        // The list holds left, top, right and bottom, in that order.
        List<Integer> list = new ArrayList<>();
        int[] location = new int[2];
        view.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标，注意这个值是要从屏幕顶端算起，也就是包括了通知栏的高度
        int[] point = new int[2];
        // Right and bottom are the top-left corner plus the size. For example, a 100x80 view at
        // (40, 500) gives 140 and 580.
        point[0] = location[0] + view.getWidth();
        point[1] = location[1] + view.getHeight();
        // Type 1 scales each value through DeviceUtil.compare240 and type 4 keeps raw pixels. Any
        // other type returns an empty list.
        if (CILSDK.pos.getType() == 1) {
            list.add(DeviceUtil.compare240(getActivity(), location[0]));
            list.add(DeviceUtil.compare240(getActivity(), location[1]));
            list.add(DeviceUtil.compare240(getActivity(), point[0]));
            list.add(DeviceUtil.compare240(getActivity(), point[1]));
        } else if (CILSDK.pos.getType() == 4) {
            list.add(location[0]);
            list.add(location[1]);
            list.add(point[0]);
            list.add(point[1]);
        }
        return list;

    }

    /**
     * 处理键盘坐标系数据，得到随机value数值
     *
     */
    private void getRandomKeyBoardNumber() {
        // 52 slots are 13 rectangles times four values each.
        int[] coordinateInt = new int[52];
        int len = 0;
        // The rectangle for tag i fills slots 4i to 4i+3, so tag numbers, not list order, fix the
        // key order sent to the module.
        for (int i = 0; i < coordinateMap.size(); i++) { //0-12
            List loc = coordinateMap.get(String.valueOf(i));
            coordinateInt[len] = (int) loc.get(0);
            coordinateInt[len + 1] = (int) loc.get(1);
            coordinateInt[len + 2] = (int) loc.get(2);
            coordinateInt[len + 3] = (int) loc.get(3);
            len += 4;
        }

        // Each value becomes two bytes, high then low, giving 104 bytes. For example, 500 (0x01F4)
        // becomes 0x01, 0xF4, and bits above 16 are dropped.
        byte[] initCoordinate = new byte[2 * coordinateInt.length];
        int m = 0;
        for (int m1 = 0; m1 < coordinateInt.length; m1++) {
            initCoordinate[m] = (byte) ((coordinateInt[m1] >> 8) & 0xff);
            initCoordinate[m + 1] = (byte) (coordinateInt[m1] & 0xff);
            m += 2;
        }
        Log.i(TAG, "初始坐标:" + ISOUtils.hexString(initCoordinate));
        //得到设备
        device = CILSDK.pos.getN900Device();
        pinInput = (K21Pininput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        if (pinInput == null) {
            return;
        }
        // Holds one byte per rectangle, in the same tag order as initCoordinate.
        byte[] keySeq = new byte[]{0X1B, 0x7E, 0x7E, 0x7E, 0x7E, 0x7E, 0x7E, 0x7E, 0x7E, 0x7E, 0x0A, 0x7E, 0x0D};
        KeyboardRandom keyboardRandom = new KeyboardRandom(initCoordinate, keySeq);
        byte[] randomCoordinate = pinInput.loadRandomKeyboard(keyboardRandom);
        StringBuffer sb = new StringBuffer();
        byte[] numserial = new byte[10];
        int j = 0;
        // Bytes at positions 0, 10, 12, 13 and 14 are skipped, and the low nibble of each other
        // byte is kept. For a 15-byte reply, positions 1 to 9 and 11 supply the ten digits, and
        // 0x37 yields 7.
        for (int i = 0; i < randomCoordinate.length; i++) {
            if (i != 0 && i != 10 && i != 12 && i != 13 && i != 14) {
                numserial[j] = (byte) (randomCoordinate[i] & 0xf);
                // A byte is appended in decimal, so each digit from 0 to 9 takes one character,
                // which charAt below relies on.
                sb.append(numserial[j]);
                j++;
            }
        }
        Log.i(TAG, "随机键盘已加载");
        // 根据排序显示键盘数字
        TextView[] tvs = new TextView[]{tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv0};
        for (int i = 0; i < tvs.length; i++) {
            char s = sb.charAt(i);
            tvs[i].setText(s + "");
        }
    }
}
