/*
 * Holds a group's exam and video-session settings, the identity and streaming fields for one
 * recording, and lists of voice and snapshot entries, in a form Android can pass between
 * components as a Parcelable. Values arrive either through the no-argument constructor plus
 * setters, or from a Parcel via CREATOR and the protected constructor. writeToParcel and that
 * constructor must visit every field in the same order with the same encoding, because a mismatch
 * shifts every later read. Nullable Integer fields travel as a presence byte followed by an int,
 * while Strings and lists are written directly because Parcel encodes their null itself.
 */
package cn.ixvito.artlive.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Fields fall into two blocks: the private settings declared here and the protected recording
 * fields declared lower down. Both blocks go into the same Parcel, with the settings first.
 */
public class LyGroupVideo implements Parcelable {

    // 参数
    private Integer ly_group_id;
    private String ly_group_name;
    private Integer ly_agent_id;
    private String exam_type;
    /**
     * Every numeric setting is a boxed Integer, so an unset value stays null instead of defaulting
     * to 0. The Parcel code keeps that null through its presence byte.
     */
    private Integer exam_seconds;
    private Integer stop_seconds;
    private Integer countdown_seconds;
    private String exam_times_value;
    private Integer exam_times;
    private Integer wait_seconds;
    private Integer heartbeat_seconds;
    /**
     * Flag-like settings such as this one are kept as Strings. This class stores and parcels the
     * text as given, without converting or checking it.
     */
    private String modify_camera_flag;
    private String view_video_flag;
    private String choose_type;
    private String snapshot_type;
    private String snapshot_param;
    private String video_mode;
    private String video_auto_focus;
    private String video_orientation;
    private Integer video_beauty;
    private Integer video_whiteness;
    private String video_aspect;
    private Integer video_min_bitrate;
    private Integer video_max_bitrate;
    private String video_audio_quality;
    private String video_zoom;
    private String video_device_position;
    private Integer video_audio_reverb_type;
    private String video_enable_mic;
    private String video_enable_agc;
    private String video_enable_ans;
    private String video_audio_volume_type;
    private Integer video_width;
    private Integer video_height;
    private String fixed_photo;
    private String face_auth;
    private Integer face_auth_time;
    /**
     * seats is a separate field from seat, which is declared further down. Each has its own
     * getter, setter and Parcel slot: seats sits in the settings block and seat in the recording
     * block.
     */
    private Integer seats;
    private String record;
    private String video_config;
    private String show_help_bt;
    /**
     * exam_step, show_help_bt and video_config have their accessors placed ahead of the Parcel
     * code. They are still the last three values of the settings block in the Parcel, right before
     * school_name.
     */
    private String exam_step;

    public String getExam_step() {
        return exam_step;
    }

    public void setExam_step(String exam_step) {
        this.exam_step = exam_step;
    }

    public String getShow_help_bt() {
        return show_help_bt;
    }

    public void setShow_help_bt(String show_help_bt) {
        this.show_help_bt = show_help_bt;
    }

    public void setVideo_config(String video_config) {
        this.video_config = video_config;
    }

    public String getVideo_config() {
        return video_config;
    }



    /**
     * Rebuilds an instance by reading fields in exactly the order writeToParcel wrote them. Traced
     * for the first two fields: if ly_group_id was null, the writer put only byte 0, so reading 0
     * here sets null and the next read is ly_group_name's string. If it was 42, the writer put 1
     * then 42, and both are consumed here. This constructor is reached through CREATOR when
     * Android unparcels the object.
     */
    protected LyGroupVideo(Parcel in) {
        // Any non-zero byte counts as present. writeToParcel only ever writes 0 or 1 here.
        if (in.readByte() == 0) {
            ly_group_id = null;
        } else {
            ly_group_id = in.readInt();
        }
        // readString returns null when the writer passed null, so String fields need no presence
        // byte.
        ly_group_name = in.readString();
        if (in.readByte() == 0) {
            ly_agent_id = null;
        } else {
            ly_agent_id = in.readInt();
        }
        exam_type = in.readString();
        if (in.readByte() == 0) {
            exam_seconds = null;
        } else {
            exam_seconds = in.readInt();
        }
        if (in.readByte() == 0) {
            stop_seconds = null;
        } else {
            stop_seconds = in.readInt();
        }
        if (in.readByte() == 0) {
            countdown_seconds = null;
        } else {
            countdown_seconds = in.readInt();
        }
        exam_times_value = in.readString();
        if (in.readByte() == 0) {
            exam_times = null;
        } else {
            exam_times = in.readInt();
        }
        if (in.readByte() == 0) {
            wait_seconds = null;
        } else {
            wait_seconds = in.readInt();
        }
        if (in.readByte() == 0) {
            heartbeat_seconds = null;
        } else {
            heartbeat_seconds = in.readInt();
        }
        // This run of eight Strings must keep the same sequence as the matching writeString calls
        // in writeToParcel. Since every value in the run is a String, swapping two reads would
        // silently swap their values instead of failing.
        modify_camera_flag = in.readString();
        view_video_flag = in.readString();
        choose_type = in.readString();
        snapshot_type = in.readString();
        snapshot_param = in.readString();
        video_mode = in.readString();
        video_auto_focus = in.readString();
        video_orientation = in.readString();
        // video_beauty and video_whiteness each carry their own presence byte, so one can come
        // back null while the other holds a number.
        if (in.readByte() == 0) {
            video_beauty = null;
        } else {
            video_beauty = in.readInt();
        }
        if (in.readByte() == 0) {
            video_whiteness = null;
        } else {
            video_whiteness = in.readInt();
        }
        video_aspect = in.readString();
        if (in.readByte() == 0) {
            video_min_bitrate = null;
        } else {
            video_min_bitrate = in.readInt();
        }
        if (in.readByte() == 0) {
            video_max_bitrate = null;
        } else {
            video_max_bitrate = in.readInt();
        }
        video_audio_quality = in.readString();
        video_zoom = in.readString();
        video_device_position = in.readString();
        if (in.readByte() == 0) {
            video_audio_reverb_type = null;
        } else {
            video_audio_reverb_type = in.readInt();
        }
        video_enable_mic = in.readString();
        video_enable_agc = in.readString();
        video_enable_ans = in.readString();
        video_audio_volume_type = in.readString();
        // Width and height are independent nullable values. A Parcel may hold a width with no
        // height, or the reverse.
        if (in.readByte() == 0) {
            video_width = null;
        } else {
            video_width = in.readInt();
        }
        if (in.readByte() == 0) {
            video_height = null;
        } else {
            video_height = in.readInt();
        }
        fixed_photo = in.readString();
        face_auth = in.readString();
        if (in.readByte() == 0) {
            face_auth_time = null;
        } else {
            face_auth_time = in.readInt();
        }
        if (in.readByte() == 0) {
            seats = null;
        } else {
            seats = in.readInt();
        }
        record = in.readString();
        video_config = in.readString();
        show_help_bt = in.readString();
        // exam_step closes the settings block, and the recording fields follow immediately.
        exam_step = in.readString();

        // The recording fields are read here, at the point where writeToParcel writes them, even
        // though they are declared after the settings accessors.
        school_name = in.readString();
        school_code = in.readString();
        std_name = in.readString();
        std_sex = in.readString();
        cert_id = in.readString();
        video_room_id = in.readString();
        // Like seat and video_id below, sdk_app_id is an Integer in the recording block and uses
        // the same presence byte as the settings.
        if (in.readByte() == 0) {
            sdk_app_id = null;
        } else {
            sdk_app_id = in.readInt();
        }
        video_user_id = in.readString();
        aspect_name = in.readString();
        if (in.readByte() == 0) {
            seat = null;
        } else {
            seat = in.readInt();
        }
        video_token = in.readString();
        video_sig = in.readString();
        video_push_url = in.readString();
        if (in.readByte() == 0) {
            video_id = null;
        } else {
            video_id = in.readInt();
        }

        // createTypedArrayList builds each element with that element type's CREATOR. It returns
        // null when the writer passed a null list, so a list that was never set comes back as null
        // rather than empty. The voice list must be read before the snapshot list, matching the
        // write order.
        voiceArray = in.createTypedArrayList(LyGroupVideoVoice.CREATOR);
        snapshotArray = in.createTypedArrayList(LyGroupVideoSnapshot.CREATOR);
        // video_max_length is the last value in the Parcel. A new field added after it must also
        // be appended at the end of writeToParcel, in the same slot.
        if (in.readByte() == 0) {
            video_max_length = null;
        } else {
            video_max_length = in.readInt();
        }
    }

    /**
     * Writes all fields in the order the Parcel constructor reads them. flags is not used, so the
     * output is the same for every flag value. For example, exam_seconds of null yields the single
     * byte 0, while exam_seconds of 90 yields byte 1 followed by int 90.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte lets the reader tell a null Integer apart from a stored 0, which
        // writeInt alone could not do.
        if (ly_group_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ly_group_id);
        }
        dest.writeString(ly_group_name);
        if (ly_agent_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ly_agent_id);
        }
        dest.writeString(exam_type);
        if (exam_seconds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(exam_seconds);
        }
        if (stop_seconds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(stop_seconds);
        }
        if (countdown_seconds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(countdown_seconds);
        }
        dest.writeString(exam_times_value);
        if (exam_times == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(exam_times);
        }
        if (wait_seconds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(wait_seconds);
        }
        if (heartbeat_seconds == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(heartbeat_seconds);
        }
        // Keep this run aligned with the readString run in the constructor. A reordering on only
        // one side goes unnoticed at runtime and mixes up the flag and video values.
        dest.writeString(modify_camera_flag);
        dest.writeString(view_video_flag);
        dest.writeString(choose_type);
        dest.writeString(snapshot_type);
        dest.writeString(snapshot_param);
        dest.writeString(video_mode);
        dest.writeString(video_auto_focus);
        dest.writeString(video_orientation);
        if (video_beauty == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_beauty);
        }
        if (video_whiteness == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_whiteness);
        }
        dest.writeString(video_aspect);
        if (video_min_bitrate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_min_bitrate);
        }
        if (video_max_bitrate == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_max_bitrate);
        }
        dest.writeString(video_audio_quality);
        dest.writeString(video_zoom);
        dest.writeString(video_device_position);
        if (video_audio_reverb_type == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_audio_reverb_type);
        }
        dest.writeString(video_enable_mic);
        dest.writeString(video_enable_agc);
        dest.writeString(video_enable_ans);
        dest.writeString(video_audio_volume_type);
        if (video_width == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_width);
        }
        if (video_height == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_height);
        }
        dest.writeString(fixed_photo);
        dest.writeString(face_auth);
        if (face_auth_time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(face_auth_time);
        }
        if (seats == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(seats);
        }
        dest.writeString(record);
        dest.writeString(video_config);
        dest.writeString(show_help_bt);
        dest.writeString(exam_step);

        // The recording fields start here, directly after exam_step, matching the read order in
        // the constructor.
        dest.writeString(school_name);
        dest.writeString(school_code);
        dest.writeString(std_name);
        dest.writeString(std_sex);
        dest.writeString(cert_id);
        dest.writeString(video_room_id);
        if (sdk_app_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(sdk_app_id);
        }
        dest.writeString(video_user_id);
        dest.writeString(aspect_name);
        if (seat == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(seat);
        }
        dest.writeString(video_token);
        dest.writeString(video_sig);
        dest.writeString(video_push_url);
        if (video_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_id);
        }

        // writeTypedList writes each element through its own writeToParcel, which is why the
        // element types must be Parcelable. A null list is written as a marker that
        // createTypedArrayList turns back into null.
        dest.writeTypedList(voiceArray);
        dest.writeTypedList(snapshotArray);
        if (video_max_length == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(video_max_length);
        }
    }

    /**
     * No content flags are reported. The values written here are plain Strings, ints, bytes and
     * typed lists.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name when it unparcels the object, for example from an
     * Intent extra or a Bundle. Without it, this class cannot be read back.
     */
    public static final Creator<LyGroupVideo> CREATOR = new Creator<LyGroupVideo>() {
        @Override
        public LyGroupVideo createFromParcel(Parcel in) {
            return new LyGroupVideo(in);
        }

        @Override
        public LyGroupVideo[] newArray(int size) {
            return new LyGroupVideo[size];
        }
    };

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }


    /**
     * Leaves every field null, including both lists, and values are then supplied through the
     * setters. Parcelling such an instance still works: each Integer becomes a single 0 byte, and
     * each String and list becomes a null marker.
     */
    public LyGroupVideo() {
    }

    /**
     * Returns null until a value is set or when the Parcel marked the value absent. Unboxing that
     * null to int throws NullPointerException.
     */
    public Integer getSeats() {
        return seats;
    }

    public void setSeats(Integer seats) {
        this.seats = seats;
    }

    public String getFixed_photo() {
        return fixed_photo;
    }

    public void setFixed_photo(String fixed_photo) {
        this.fixed_photo = fixed_photo;
    }

    public String getFace_auth() {
        return face_auth;
    }

    public void setFace_auth(String face_auth) {
        this.face_auth = face_auth;
    }

    public Integer getFace_auth_time() {
        return face_auth_time;
    }

    public void setFace_auth_time(Integer face_auth_time) {
        this.face_auth_time = face_auth_time;
    }

    public Integer getLy_group_id() {
        return ly_group_id;
    }

    public void setLy_group_id(Integer ly_group_id) {
        this.ly_group_id = ly_group_id;
    }

    public String getLy_group_name() {
        return ly_group_name;
    }

    public void setLy_group_name(String ly_group_name) {
        this.ly_group_name = ly_group_name;
    }

    public Integer getLy_agent_id() {
        return ly_agent_id;
    }

    public void setLy_agent_id(Integer ly_agent_id) {
        this.ly_agent_id = ly_agent_id;
    }

    public String getExam_type() {
        return exam_type;
    }

    public void setExam_type(String exam_type) {
        this.exam_type = exam_type;
    }

    public Integer getExam_seconds() {
        return exam_seconds;
    }

    public void setExam_seconds(Integer exam_seconds) {
        this.exam_seconds = exam_seconds;
    }

    public Integer getStop_seconds() {
        return stop_seconds;
    }

    public void setStop_seconds(Integer stop_seconds) {
        this.stop_seconds = stop_seconds;
    }

    public Integer getCountdown_seconds() {
        return countdown_seconds;
    }

    public void setCountdown_seconds(Integer countdown_seconds) {
        this.countdown_seconds = countdown_seconds;
    }

    public String getExam_times_value() {
        return exam_times_value;
    }

    public void setExam_times_value(String exam_times_value) {
        this.exam_times_value = exam_times_value;
    }

    public Integer getExam_times() {
        return exam_times;
    }

    public void setExam_times(Integer exam_times) {
        this.exam_times = exam_times;
    }

    public Integer getWait_seconds() {
        return wait_seconds;
    }

    public void setWait_seconds(Integer wait_seconds) {
        this.wait_seconds = wait_seconds;
    }

    public Integer getHeartbeat_seconds() {
        return heartbeat_seconds;
    }

    public void setHeartbeat_seconds(Integer heartbeat_seconds) {
        this.heartbeat_seconds = heartbeat_seconds;
    }

    public String getModify_camera_flag() {
        return modify_camera_flag;
    }

    public void setModify_camera_flag(String modify_camera_flag) {
        this.modify_camera_flag = modify_camera_flag;
    }

    public String getView_video_flag() {
        return view_video_flag;
    }

    public void setView_video_flag(String view_video_flag) {
        this.view_video_flag = view_video_flag;
    }

    public String getChoose_type() {
        return choose_type;
    }

    public void setChoose_type(String choose_type) {
        this.choose_type = choose_type;
    }

    public String getSnapshot_type() {
        return snapshot_type;
    }

    public void setSnapshot_type(String snapshot_type) {
        this.snapshot_type = snapshot_type;
    }

    public String getSnapshot_param() {
        return snapshot_param;
    }

    public void setSnapshot_param(String snapshot_param) {
        this.snapshot_param = snapshot_param;
    }

    public String getVideo_mode() {
        return video_mode;
    }

    public void setVideo_mode(String video_mode) {
        this.video_mode = video_mode;
    }

    public String getVideo_auto_focus() {
        return video_auto_focus;
    }

    public void setVideo_auto_focus(String video_auto_focus) {
        this.video_auto_focus = video_auto_focus;
    }

    public String getVideo_orientation() {
        return video_orientation;
    }

    public void setVideo_orientation(String video_orientation) {
        this.video_orientation = video_orientation;
    }

    public Integer getVideo_beauty() {
        return video_beauty;
    }

    public void setVideo_beauty(Integer video_beauty) {
        this.video_beauty = video_beauty;
    }

    public Integer getVideo_whiteness() {
        return video_whiteness;
    }

    public void setVideo_whiteness(Integer video_whiteness) {
        this.video_whiteness = video_whiteness;
    }

    public String getVideo_aspect() {
        return video_aspect;
    }

    public void setVideo_aspect(String video_aspect) {
        this.video_aspect = video_aspect;
    }

    public Integer getVideo_min_bitrate() {
        return video_min_bitrate;
    }

    public void setVideo_min_bitrate(Integer video_min_bitrate) {
        this.video_min_bitrate = video_min_bitrate;
    }

    public Integer getVideo_max_bitrate() {
        return video_max_bitrate;
    }

    public void setVideo_max_bitrate(Integer video_max_bitrate) {
        this.video_max_bitrate = video_max_bitrate;
    }

    public String getVideo_audio_quality() {
        return video_audio_quality;
    }

    public void setVideo_audio_quality(String video_audio_quality) {
        this.video_audio_quality = video_audio_quality;
    }

    public String getVideo_zoom() {
        return video_zoom;
    }

    public void setVideo_zoom(String video_zoom) {
        this.video_zoom = video_zoom;
    }

    public String getVideo_device_position() {
        return video_device_position;
    }

    public void setVideo_device_position(String video_device_position) {
        this.video_device_position = video_device_position;
    }

    public Integer getVideo_audio_reverb_type() {
        return video_audio_reverb_type;
    }

    public void setVideo_audio_reverb_type(Integer video_audio_reverb_type) {
        this.video_audio_reverb_type = video_audio_reverb_type;
    }

    public String getVideo_enable_mic() {
        return video_enable_mic;
    }

    public void setVideo_enable_mic(String video_enable_mic) {
        this.video_enable_mic = video_enable_mic;
    }

    public String getVideo_enable_agc() {
        return video_enable_agc;
    }

    public void setVideo_enable_agc(String video_enable_agc) {
        this.video_enable_agc = video_enable_agc;
    }

    public String getVideo_enable_ans() {
        return video_enable_ans;
    }

    public void setVideo_enable_ans(String video_enable_ans) {
        this.video_enable_ans = video_enable_ans;
    }

    public String getVideo_audio_volume_type() {
        return video_audio_volume_type;
    }

    public void setVideo_audio_volume_type(String video_audio_volume_type) {
        this.video_audio_volume_type = video_audio_volume_type;
    }

    public Integer getVideo_width() {
        return video_width;
    }

    public void setVideo_width(Integer video_width) {
        this.video_width = video_width;
    }

    public Integer getVideo_height() {
        return video_height;
    }

    public void setVideo_height(Integer video_height) {
        this.video_height = video_height;
    }

    // 录像参数
    protected String school_name;
    /**
     * These recording fields are protected rather than private. Classes in the same package and
     * subclasses can read and assign them directly, bypassing the setters.
     */
    protected String school_code;
    protected String std_name;
    protected String std_sex;
    protected String cert_id;
    protected String video_room_id;

    public String getSchool_name() {
        return school_name;
    }

    public void setSchool_name(String school_name) {
        this.school_name = school_name;
    }

    public String getSchool_code() {
        return school_code;
    }

    public void setSchool_code(String school_code) {
        this.school_code = school_code;
    }

    public String getStd_name() {
        return std_name;
    }

    public void setStd_name(String std_name) {
        this.std_name = std_name;
    }

    public String getStd_sex() {
        return std_sex;
    }

    public void setStd_sex(String std_sex) {
        this.std_sex = std_sex;
    }

    public String getVideo_room_id() {
        return video_room_id;
    }

    public void setVideo_room_id(String video_room_id) {
        this.video_room_id = video_room_id;
    }

    public String getCert_id() {
        return cert_id;
    }

    public void setCert_id(String cert_id) {
        this.cert_id = cert_id;
    }


    /**
     * sdk_app_id is nullable and parcelled with a presence byte, while video_user_id and
     * aspect_name are plain Strings.
     */
    protected Integer sdk_app_id;
    protected String video_user_id;
    protected String aspect_name;


    protected Integer seat;

    protected String video_token;
    protected String video_sig;

    protected String video_push_url;
    protected Integer video_id;

    public String getVideo_user_id() {
        return video_user_id;
    }

    public void setVideo_user_id(String video_user_id) {
        this.video_user_id = video_user_id;
    }

    public String getVideo_token() {
        return video_token;
    }

    public void setVideo_token(String video_token) {
        this.video_token = video_token;
    }

    public String getVideo_sig() {
        return video_sig;
    }

    public void setVideo_sig(String video_sig) {
        this.video_sig = video_sig;
    }

    public String getVideo_push_url() {
        return video_push_url;
    }

    public void setVideo_push_url(String video_push_url) {
        this.video_push_url = video_push_url;
    }

    public Integer getVideo_id() {
        return video_id;
    }

    public void setVideo_id(Integer video_id) {
        this.video_id = video_id;
    }


    /**
     * Both lists are null until set. After a Parcel round trip, a set list comes back as a new
     * ArrayList built by createTypedArrayList, not as the instance that was stored.
     */
    protected List<LyGroupVideoVoice> voiceArray;
    protected List<LyGroupVideoSnapshot> snapshotArray;

    /**
     * Returns the stored list itself, not a copy. Changes a caller makes to it show up in this
     * object and in the next writeToParcel.
     */
    public List<LyGroupVideoVoice> getVoiceArray() {
        return voiceArray;
    }

    /**
     * Stores the caller's list reference as is. Later edits through that reference change what
     * this object parcels.
     */
    public void setVoiceArray(List<LyGroupVideoVoice> voiceArray) {
        this.voiceArray = voiceArray;
    }

    public List<LyGroupVideoSnapshot> getSnapshotArray() {
        return snapshotArray;
    }

    /**
     * Handles the list reference the same way setVoiceArray does, so the caller and this object
     * share one list.
     */
    public void setSnapshotArray(List<LyGroupVideoSnapshot> snapshotArray) {
        this.snapshotArray = snapshotArray;
    }

    /**
     * Declared last, and also parcelled last, after both lists.
     */
    protected Integer video_max_length;

    /**
     * Returns null when the value was never set or was parcelled as absent.
     */
    public Integer getVideo_max_length() {
        return video_max_length;
    }

    public void setVideo_max_length(Integer video_max_length) {
        this.video_max_length = video_max_length;
    }

    public String getAspect_name() {
        return aspect_name;
    }

    public void setAspect_name(String aspect_name) {
        this.aspect_name = aspect_name;
    }

    /**
     * sdk_app_id is an Integer, so this getter returns null rather than 0 when no value was set or
     * parcelled.
     */
    public Integer getSdk_app_id() {
        return sdk_app_id;
    }

    public void setSdk_app_id(Integer sdk_app_id) {
        this.sdk_app_id = sdk_app_id;
    }

    /**
     * The setter comes before the getter here. Both act on the recording-block field seat, not on
     * seats from the settings block.
     */
    public void setSeat(Integer seat) {
        this.seat = seat;
    }

    public Integer getSeat() {
        return seat;
    }
}
