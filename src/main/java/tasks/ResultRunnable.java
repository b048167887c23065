package tasks;

import com.megvii.megcard.demo.activity.DetectThread;
import com.megvii.megcardquality.bean.CardResultType;

/**
 * A detection result handed to the UI thread. Kind 4: a failed frame, shown as its prompt.
 */
public final class ResultRunnable implements Runnable {
    public final Object target;
    public final CardResultType type;
    public final int kind;
    /** Passed by DetectThread (false); kind 4 does not read it. */
    public final boolean flag;

    public ResultRunnable(Object target, CardResultType type, int kind, boolean flag) {
        this.target = target;
        this.type = type;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                ((DetectThread) target).activity.showFaileToast(type);
                break;
            default:
                break;
        }
    }
}
