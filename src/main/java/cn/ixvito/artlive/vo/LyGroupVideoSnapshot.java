/*
 * Holds one capture task of a recording, with seven nullable Integer fields and three String
 * fields, and passes it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor form a pair that must handle the same fields in the same order: snapshot_id,
 * ly_group_id, ly_agent_id, snapshot_seq, snapshot_time, voice_url, photo_seq, snapshot_type,
 * snapshot_param, snapshot_text. CREATOR is the entry point Android uses to rebuild objects from a
 * Parcel. The no-arg constructor and setters build instances that are filled field by field.
 */
package cn.ixvito.artlive.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @ClassName: LyGroupVideoSnapshot   
 * @Description: 推流中的一个抓拍任务，时间位置   
 */
public class LyGroupVideoSnapshot implements Parcelable {
    /**   
      * 抓拍任务ID，唯一
      */   
    private Integer snapshot_id;
    /**   
      * 设备ID
      */   
    private Integer ly_group_id;
    
    /**   
      * 机构ID
      */   
    private Integer ly_agent_id;
    /**   
      * 录像里快照的顺序
      */   
    private Integer snapshot_seq;
    /**   
      * 按设备，快照在录像里存在的秒值开始时间（相对于0秒开始）
      */   
    private Integer snapshot_time;
    /**   
      * 快照视频对应的语音URL
      */   
    private String voice_url;
    /**   
      * 上传时的照片序号
      */   
    private Integer photo_seq;
    /**   
      * 快照的类型：button, qrcode, random, interval, appoint 
      */
    private String snapshot_type;
    /**   
      * 不同快照类型，的参数
      */   
    private Integer snapshot_param;
    /**   
      * 快照的文字
      */   
    private String snapshot_text;
    /**
     * Reads fields in exactly the order writeToParcel writes them, because a Parcel carries no
     * field names. Swapping two reads, or adding a field on one side only, shifts every later
     * value. For example, snapshot_seq would then be read from the bytes written for
     * snapshot_time.
     */
    protected LyGroupVideoSnapshot(Parcel in) {
        // A leading byte marks whether an Integer is present: 0 means null and no int follows, and
        // any other value means an int follows. For example, snapshot_id = 5 is written as byte 1
        // followed by int 5, while null is written as byte 0 alone.
        if (in.readByte() == 0) {
            snapshot_id = null;
        } else {
            snapshot_id = in.readInt();
        }
        if (in.readByte() == 0) {
            ly_group_id = null;
        } else {
            ly_group_id = in.readInt();
        }
        if (in.readByte() == 0) {
            ly_agent_id = null;
        } else {
            ly_agent_id = in.readInt();
        }
        if (in.readByte() == 0) {
            snapshot_seq = null;
        } else {
            snapshot_seq = in.readInt();
        }
        if (in.readByte() == 0) {
            snapshot_time = null;
        } else {
            snapshot_time = in.readInt();
        }
        // Strings need no presence byte, because Parcel.writeString and readString carry null
        // themselves.
        voice_url = in.readString();
        if (in.readByte() == 0) {
            photo_seq = null;
        } else {
            photo_seq = in.readInt();
        }
        snapshot_type = in.readString();
        if (in.readByte() == 0) {
            snapshot_param = null;
        } else {
            snapshot_param = in.readInt();
        }
        snapshot_text = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // For a null Integer only the 0 byte is written; calling writeInt on null would throw a
        // NullPointerException when unboxing.
        if (snapshot_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(snapshot_id);
        }
        if (ly_group_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ly_group_id);
        }
        if (ly_agent_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(ly_agent_id);
        }
        if (snapshot_seq == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(snapshot_seq);
        }
        if (snapshot_time == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(snapshot_time);
        }
        dest.writeString(voice_url);
        if (photo_seq == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(photo_seq);
        }
        dest.writeString(snapshot_type);
        if (snapshot_param == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(snapshot_param);
        }
        dest.writeString(snapshot_text);
    }
    /**
     * Returns 0 because no field is a file descriptor, so the CONTENTS_FILE_DESCRIPTOR bit is
     * never set.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Android finds this field by the exact name CREATOR, so it must stay public, static and
     * final. newArray only allocates an array whose slots are null.
     */
    public static final Creator<LyGroupVideoSnapshot> CREATOR = new Creator<LyGroupVideoSnapshot>() {
        @Override
        public LyGroupVideoSnapshot createFromParcel(Parcel in) {
            return new LyGroupVideoSnapshot(in);
        }
        @Override
        public LyGroupVideoSnapshot[] newArray(int size) {
            return new LyGroupVideoSnapshot[size];
        }
    };
    /**
     * Leaves every field null; a parcel written from such an instance holds seven 0 bytes and
     * three null strings.
     */
    public LyGroupVideoSnapshot(){
        
    }
    /**   
      * @return snapshot_id : 抓拍任务ID，唯一   
      */   
    public Integer getSnapshot_id() {
        // The getters return boxed Integer values that may be null. Assigning one to an int
        // without a check throws a NullPointerException.
        return snapshot_id;
    }
    /**   
      *    抓拍任务ID，唯一   
      *   @param snapshot_id 
      */   
    public void setSnapshot_id(Integer snapshot_id) {
        this.snapshot_id = snapshot_id;
    }
    /**   
      * @return ly_group_id : 设备ID   
      */   
    public Integer getLy_group_id() {
        return ly_group_id;
    }
    /**   
      *    设备ID   
      *   @param ly_group_id 
      */   
    public void setLy_group_id(Integer ly_group_id) {
        this.ly_group_id = ly_group_id;
    }
    /**   
      * @return snapshot_seq : 录像里快照的顺序   
      */   
    public Integer getSnapshot_seq() {
        return snapshot_seq;
    }
    /**   
      *    录像里快照的顺序   
      *   @param snapshot_seq 
      */   
    public void setSnapshot_seq(Integer snapshot_seq) {
        this.snapshot_seq = snapshot_seq;
    }
    /**   
      * @return snapshot_time : 按设备，快照在录像里存在的秒值开始时间（相对于0秒开始）   
      */   
    public Integer getSnapshot_time() {
        // Returns the start time in seconds from zero, as stored; a null value is returned
        // unchanged.
        return snapshot_time;
    }
    /**   
      *    按设备，快照在录像里存在的秒值开始时间（相对于0秒开始）   
      *   @param snapshot_time 
      */   
    public void setSnapshot_time(Integer snapshot_time) {
        this.snapshot_time = snapshot_time;
    }
    /**   
      * @return voice_url : 快照视频对应的语音URL   
      */   
    public String getVoice_url() {
        return voice_url;
    }
    /**   
      *    快照视频对应的语音URL   
      *   @param voice_url 
      */   
    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }
    /**   
      * @return photo_seq : 上传时的照片序号   
      */   
    public Integer getPhoto_seq() {
        return photo_seq;
    }
    /**   
      *    上传时的照片序号   
      *   @param photo_seq 
      */   
    public void setPhoto_seq(Integer photo_seq) {
        this.photo_seq = photo_seq;
    }
    /**   
      * @return snapshot_type : 快照的类型：button, qrcode, random, interval, appoint   
      */   
    public String getSnapshot_type() {
        return snapshot_type;
    }
    /**   
      *    快照的类型：button, qrcode, random, interval, appoint    
      *   @param snapshot_type 
      */   
    public void setSnapshot_type(String snapshot_type) {
        this.snapshot_type = snapshot_type;
    }
    /**   
      * @return snapshot_param : 不同快照类型，的参数   
      */   
    public Integer getSnapshot_param() {
        return snapshot_param;
    }
    /**   
      *    不同快照类型，的参数   
      *   @param snapshot_param 
      */   
    public void setSnapshot_param(Integer snapshot_param) {
        this.snapshot_param = snapshot_param;
    }
    /**   
      * @return snapshot_text : 快照的文字   
      */   
    public String getSnapshot_text() {
        return snapshot_text;
    }
    /**   
      *    快照的文字  
      *   @param snapshot_text 
      */   
    public void setSnapshot_text(String snapshot_text) {
        this.snapshot_text = snapshot_text;
    }
	/**
	 * ly_agent_id travels third in the parcel, after ly_group_id.
	 */
	public Integer getLy_agent_id() {
		return ly_agent_id;
	}
	public void setLy_agent_id(Integer ly_agent_id) {
		this.ly_agent_id = ly_agent_id;
	}
  
}
