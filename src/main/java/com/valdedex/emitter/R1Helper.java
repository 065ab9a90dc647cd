/*
 * Process-wide helper that forwards event emission and session lookups to R1Emitter and mirrors a
 * set of inner tags into the INNER_TAGS database parameter as one comma-joined string. getInstance
 * must first be called with a non-null context: it stores the application context, loads the tags
 * and registers the helper as an R1DBParameter change listener. After that, each parameter change
 * restarts a two-second timer on a single-thread executor, so a burst of changes ends in one
 * SEND_PARAMETERS service start. Tag edits run under the instance lock and rewrite the whole
 * stored string after every change.
 */
package com.valdedex.emitter;

import android.content.Context;
import android.text.TextUtils;

import com.valdedex.emitter.dbmobileconnect.KnownParameters;
import com.valdedex.emitter.utils.R1DBHelper;
import com.valdedex.emitter.utils.R1DBParameter;
import com.valdedex.emitter.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class R1Helper implements R1DBParameter.OnChangeListener {

    private static Context applicationContext;
    private static R1Helper r1EmitterHelper = new R1Helper();
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * Every call with a non-null context replaces the stored application context. A null context
     * returns the instance unchanged, and the instance stays uninitialized if no earlier call had
     * a context.
     */
    public static R1Helper getInstance(Context applicationContext) {
        if (applicationContext != null) {
            R1Helper.applicationContext = applicationContext.getApplicationContext();
            if (!r1EmitterHelper.inited()) {
                r1EmitterHelper.init();
                R1DBParameter.addChangeListener(r1EmitterHelper);
            }
        }
        return r1EmitterHelper;
    }

    private boolean inited;
    private boolean inited() {
        return inited;
    }

    public void init() {
        // Pre-load inner tags from the db.
        getInnerTags(applicationContext);

        inited = true;
    }

    public void emit(String name, Map<String, Object> args, long localTimeStamp, String localSessionId) {
        R1Emitter.getInstance().emit(name, args, localTimeStamp, localSessionId);
    }

    public String getSessionId() {
        return R1Emitter.getInstance().getSessionId();
    }

    private Future scheduled;

    @Override
    public synchronized void onParameterChanged(long id, String key, String value) {
        if (scheduled != null) {
            // cancel(false) drops a pending start but lets one that is already running finish;
            // changes at 0 s and 1.5 s lead to a single start at 3.5 s.
            scheduled.cancel(false);
        }
        scheduled = executor.schedule(new Runnable() {
            @Override
            public void run() {
                R1ConnectService.startService(applicationContext, R1ConnectService.SEND_PARAMETERS);
            }
        }, 2, TimeUnit.SECONDS);
    }

    //Inner tags stuff
    private HashSet<String> tags;
    private R1DBParameter tagsParameter;



    public synchronized void addInnerTag(String innerTag) {
        //Cut inner tag
        if (innerTag != null && innerTag.length() > 128) {
            innerTag = innerTag.substring(0, 128);
        }
        if (tags == null) {
            tags = new HashSet<String>();
        }
        // Nothing is written when the tag is null or already present.
        if (innerTag != null && !tags.contains(innerTag)) {
            tags.add(innerTag);
            fillTags();
        }
    }

    public synchronized void removeInnerTag(String innerTag) {
        if (tags != null && innerTag != null && tags.contains(innerTag)) {
            tags.remove(innerTag);
            fillTags();
        }
    }

    public synchronized void removeAllTags() {
        if (tags == null) {
            tags = new HashSet<String>();
        }
        tags.clear();
        fillTags();
    }

    /**
     * Reads the database only while tags is null; later calls return a new array copied from the
     * in-memory set, in no fixed order.
     */
    public synchronized String[] getInnerTags(Context context) {
        if (tags == null) {
            tagsParameter = R1DBParameter.getMobileConnectDBParameter(R1DBHelper.getDBHelper(context), "parameter_name=?", new String[]{KnownParameters.INNER_TAGS}, -1);
            if (tagsParameter == null) {
                tagsParameter = new R1DBParameter();
                tagsParameter.setParameterName(KnownParameters.INNER_TAGS);
            }
            if (!TextUtils.isEmpty(tagsParameter.getParameterValue())) {
                // A stored value "a,b" becomes the set {a, b}.
                String[] split = tagsParameter.getParameterValue().split(",");
                tags = new HashSet<String>(Arrays.asList(split));
            } else {
                tags = new HashSet<String>();
            }
        }
        String[] array = new String[tags.size()];
        tags.toArray(array);
        return array;
    }


    private void fillTags() {
        // Reads the parameter row again before each write; when none comes back, a new parameter
        // named INNER_TAGS is built.
        tagsParameter = Utils.getParameter(R1DBHelper.getDBHelper(applicationContext), null, KnownParameters.INNER_TAGS, "");
        if (tagsParameter == null) {
            tagsParameter = new R1DBParameter();
            tagsParameter.setParameterName(KnownParameters.INNER_TAGS);
        }
        // HashSet order is unspecified, so {a, b} may be stored as "a,b" or "b,a"; an empty set
        // stores an empty string.
        if (tags != null && tags.size() > 0) {
            Iterator<String> i = tags.iterator();
            StringBuilder sb = new StringBuilder();
            int c = 0;
            while (i.hasNext()) {
                if (c > 0) {
                    sb.append(",");
                }
                sb.append(i.next());
                c++;
            }
            tagsParameter.setParameterValue(sb.toString());
        } else {
            tagsParameter.setParameterValue("");
        }
        tagsParameter.setChanged(true);
        tagsParameter.insertOrUpdate(R1DBHelper.getDBHelper(applicationContext));
    }


}
