package cn.ixvito.artlive.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * @ClassName: LyGroupVideoVoice   
 * @Description: 视频时间段上每个语音配置   
 */
public class LyGroupVideoVoice implements Parcelable {
  
	private Integer voice_id;
	/** 
	* @Fields ly_group_id : 设备id 
	*/ 
	
	private Integer ly_group_id;
	/** 
	* @Fields voice_seq : 顺序号 
	*/ 
	
	private Integer voice_seq;
    /**   
      * 时间配置
      */   
    private Integer play_time;
    /** 
    * @Fields voice_url : 语音URL
    */ 
	
	private String voice_url;
	/**
	 *相对时间配置
	 */
	private Integer time_type;
	/**   
	 * 文字内容配置
	 */   
	private String voice_text;
	
	/**   
	 * 语音时长
	 */   
	private Integer voice_length;
	
	
	
	public Integer getVoice_length() {
		return voice_length;
	}
	public void setVoice_length(Integer voice_length) {
		this.voice_length = voice_length;
	}
	/**
	 * Reads in write order: voice_id, ly_group_id, voice_seq, play_time, voice_url, voice_text,
	 * time_type, voice_length. This is not declaration order. time_type is declared before
	 * voice_text but comes after it in the parcel.
	 */
	protected LyGroupVideoVoice(Parcel in) {
		// Integer fields use a flag byte: 0 for null with nothing after it, 1 followed by the int
		// otherwise. Strings use readString and writeString, which carry null themselves.
		if (in.readByte() == 0) {
			voice_id = null;
		} else {
			voice_id = in.readInt();
		}
		if (in.readByte() == 0) {
			ly_group_id = null;
		} else {
			ly_group_id = in.readInt();
		}
		if (in.readByte() == 0) {
			voice_seq = null;
		} else {
			voice_seq = in.readInt();
		}
		if (in.readByte() == 0) {
			play_time = null;
		} else {
			play_time = in.readInt();
		}
		voice_url = in.readString();
		voice_text = in.readString();
		if (in.readByte() == 0) {
			time_type = null;
		} else {
			time_type = in.readInt();
		}
		if (in.readByte() == 0) {
			voice_length = null;
		} else {
			voice_length = in.readInt();
		}
	}
	/**
	 * Declared explicitly because the Parcel constructor removes the implicit no-argument one.
	 * Every field starts as null.
	 */
	public LyGroupVideoVoice(){
		
	}
	/**   
	 * @return voice_id : 语音Id   
	 */   
	public Integer getVoice_id() {
		return voice_id;
	}
	/**   
	 *    语音Id  
	 *   @param voice_id 
	 */   
	public void setVoice_id(Integer voice_id) {
		this.voice_id = voice_id;
	}
	/**   
	 * @return ly_group_id : 设备id   
	 */   
	public Integer getLy_group_id() {
		return ly_group_id;
	}
	/**   
	 *    设备id  
	 *   @param ly_group_id 
	 */   
	public void setLy_group_id(Integer ly_group_id) {
		this.ly_group_id = ly_group_id;
	}
	/**   
	 * @return voice_seq : 顺序号   
	 */   
	public Integer getVoice_seq() {
		return voice_seq;
	}
	/**   
	 *    顺序号  
	 *   @param voice_seq 
	 */   
	public void setVoice_seq(Integer voice_seq) {
		this.voice_seq = voice_seq;
	}
	/**   
	 * @return play_time : 时间配置   
	 */   
	public Integer getPlay_time() {
		return play_time;
	}
	/**   
	 *    时间配置  
	 *   @param play_time 
	 */   
	public void setPlay_time(Integer play_time) {
		this.play_time = play_time;
	}
	/**   
	 * @return voice_url : 语音URL   
	 */   
	public String getVoice_url() {
		return voice_url;
	}
	/**   
	 *    语音URL  
	 *   @param voice_url 
	 */   
	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}
	/**   
	 * @return time_type : 相对观看的时间配置   
	 */   
	public Integer getTime_type() {
		return time_type;
	}
	/**   
	 *    相对观看的时间配置  
	 *   @param time_type 
	 */   
	public void setTime_type(Integer time_type) {
		this.time_type = time_type;
	}	 
	/**   
	 * @return voice_text : 文字内容配置   
	 */   
	public String getVoice_text() {
		return voice_text;
	}
	/**   
	 *    文字内容配置   
	 *   @param voice_text 
	 */   
	public void setVoice_text(String voice_text) {
		this.voice_text = voice_text;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Must mirror the Parcel constructor step for step. Any change to order or flags here needs
	 * the same change there.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		if (voice_id == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(voice_id);
		}
		if (ly_group_id == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(ly_group_id);
		}
		if (voice_seq == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(voice_seq);
		}
		if (play_time == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(play_time);
		}
		dest.writeString(voice_url);
		dest.writeString(voice_text);
		// time_type and then voice_length come after both strings, to match the read side.
		if (time_type == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(time_type);
		}
		if (voice_length == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(voice_length);
		}
	}
	
	/**
	 * Android finds this by the name CREATOR when unparcelling, so the name and the public static
	 * modifiers must stay.
	 */
	public static final Creator<LyGroupVideoVoice> CREATOR = new Creator<LyGroupVideoVoice>() {
		@Override
		public LyGroupVideoVoice createFromParcel(Parcel in) {
			return new LyGroupVideoVoice(in);
		}
		@Override
		public LyGroupVideoVoice[] newArray(int size) {
			return new LyGroupVideoVoice[size];
		}
	};

}
