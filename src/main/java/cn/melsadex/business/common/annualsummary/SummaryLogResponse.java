/*
 * Data model that Gson fills from the summary JSON: ret and ret_msg give the result, and
 * summary_info groups login, watch, expense, preference and other counters into nested classes.
 * Field names are used as JSON keys directly, since no annotations rename them. All classes
 * implement Serializable.
 */
package cn.melsadex.business.common.annualsummary;

import java.io.Serializable;
import java.util.List;

public class SummaryLogResponse implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances compatible as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -6469607854298260147L;

    public Summary_info summary_info;
    /**
     * The activity treats 0 as success and shows any other value with ret_msg.
     */
    public int ret;
    public String ret_msg;

    public class Summary_info implements Serializable {
        public Login_info login_info;
        public Download_info download_info;
        public Expense_info expense_info;
        public Watch_info watch_info;
        public Favorite_info favorite_info;
        public Share_info share_info;
        public Comment_info comment_info;
        public Preference_info preference_info;
    }

    public class Comment_info implements Serializable {
        public int num;
    }

    public class Preference_info implements Serializable {
        public List<Program_info> program_infos;
        public Live_channel live_channel;
    }

    public class Program_info implements Serializable {
        public String actor;
        /**
         * Compared as a string with genre codes such as "1101"; actor, director and subtype may
         * hold several '|'-separated values, of which the activity shows the first.
         */
        public String contenttype;
        public String director;
        public int duration;
        public int num;
        public String subtype;
        public int rank;
        /**
         * Compared against the 0.40, 0.20 and 0.05 bands when the activity picks a level title.
         */
        public float rank_percent;

    }

    public class Live_channel implements Serializable {
        public int duration;
        public int num;
        public int rank;
        public float rank_percent;
        public String chnl_id;
        public String chnl_name;
        public String contenttype;
    }

    public class Share_info implements Serializable {
        public int num;
    }

    public class Favorite_info implements Serializable {
        public int num;
    }

    public class Watch_info implements Serializable {
        public Video_info video_info;
    }

    public class Expense_info implements Serializable {
        public Recharge_info recharge_info;
    }

    public class Download_info implements Serializable {
        public int size;
        public int num;
    }

    public class Login_info implements Serializable {
        public List<Login_period> login_period_list;
        public Online_info online_info;
    }

    public class Video_info implements Serializable {
        public int num;
        public int rank;
        public float rank_percent;
    }

    public class Recharge_info implements Serializable {
        /**
         * Divided by 100 with truncation for display.
         */
        public int amount;
        public int times;
    }

    public class Login_period implements Serializable {
        /**
         * Matched by substring against the two night ranges and shown as text for the most
         * frequent period.
         */
        public String period;
        public int times;
    }

    public class Online_info implements Serializable {
        /**
         * Divided by 3600 with truncation for the hours shown on the totals page.
         */
        public int duration;
        public int times;
        public int unhealth_days;
    }

}
