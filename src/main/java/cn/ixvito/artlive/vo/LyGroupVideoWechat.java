/*
 * Holds the configuration of one exam step as a Serializable bean. It has no logic of its own:
 * each field is set and read only through its getter and setter pair. Yes/no options are kept as
 * free text in String fields, so code that reads them has to compare the text. Times are
 * java.sql.Timestamp, and counts and ids are Integer, so any of them may be null when never set.
 * Java serialization writes all of these non-transient fields, and it checks serialVersionUID when
 * reading them back.
 */
package cn.ixvito.artlive.vo;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 
* @ClassName: LyGroupVideoWechat 
* @Description: 考试步骤配置 
*
 */
public class LyGroupVideoWechat implements Serializable{

	/**
	 * Java serialization compares this value with the one in the stream and throws
	 * InvalidClassException on a mismatch. Changing it therefore makes previously serialized
	 * instances unreadable. Adding a field while keeping the value lets old streams load, with the
	 * new field left null.
	 */
	private static final long serialVersionUID = 3754070953445803430L;
	
	
    /**   
      * 播放语音按钮的文字
      */   
	
	private String bt_play_voice_text;
    /**   
     * 是否显示播放语音按钮
     */   
	
    private String bt_play_voice;
    
    /**   
      * 作品照片张数
      */   
    private Integer photo_num;
    /**   
      * 可进入下一步的时间
      */   
    private Timestamp next_step_time;
    /**   
      * 下一步时间未到时的提示文字
      */   
    private String next_limit_text;
    /**   
      * 标准照是否做人脸验证
      */   
    private String valid_face;
    
    /**   
      * 作品上传后是否等待审核
      */   
    private String photo_valid;
    /**   
      * 作品照片上传开始时间
      */   
    private Timestamp photo_start_time;
    /**   
      * 作品照片上传结束时间
      */   
    private Timestamp photo_end_time;
    
    /**   
      * 机位号
      */   
    private Integer seat;
    /**   
      * 是否识别试卷二维码
      */   
    private String scan_qrcode;
    /**   
      * 是否拍摄标准照
      */   
    private String bt_snapshot;
    /**   
      * 步骤语音URL
      */   
    private String voice_url;
    
    /**   
      * 配置对应机构id
      */   
    private Integer ly_agent_id;
	/**   
      * 是否显示机位二维码
      */   
    private String qrcode;
    /**   
      * 二维码下面提示文字
      */   
    private String qrcodetip;
    
    /**   
      * 取题
      */   
    private String get_topic;
    
    
    /**   
      * 是否显示证件号码
      */   
    private String show_cert_id;
    
    /**   
      * 是否显示考试ID
      */   
    private String show_exam_id;
    
    /**   
      * 下一步
      */   
    private String bt_next;
    /**   
      * 返回
      */   
    private String bt_back;
    
    /**   
      * 步骤内容
      */   
    private String content;
    /**   
      * 承诺书
      */   
    private String bt_chengnuo;
    /**   
      * 标题
      */   
    private String title;
    /**   
      * 拍照
      */   
    private String bt_photo;
    /**   
      * 验证
      */   
    private String check_paper;
    

    /**   
      * 步骤id
      */   
    private Integer step_id;
    
    /**   
      * 设备id
      */   
    private Integer ly_group_id;
    
    /**   
      * 步骤顺序
      */   
    private Integer step_seq;
    
    /**   
      * @return step_id : 步骤id   
      */   
	public Integer getStep_id() {
		// Returns null until setStep_id is called; Integer unboxing of that null throws.
		return step_id;
	}

	/**
	 * Holds the label text for the voice-play button, kept apart from the bt_play_voice flag
	 * below.
	 */
	public String getBt_play_voice_text() {
		return bt_play_voice_text;
	}

	public void setBt_play_voice_text(String bt_play_voice_text) {
		this.bt_play_voice_text = bt_play_voice_text;
	}

	/**
	 * The flag stays an uninterpreted String here; deciding which text counts as "show" is left to
	 * the caller.
	 */
	public String getBt_play_voice() {
		return bt_play_voice;
	}

	public void setBt_play_voice(String bt_play_voice) {
		this.bt_play_voice = bt_play_voice;
	}

	/**
	 * Holds the photo count as an Integer, so null is possible and no range is enforced; zero or
	 * negative values are stored unchanged.
	 */
	public Integer getPhoto_num() {
		return photo_num;
	}

	public void setPhoto_num(Integer photo_num) {
		this.photo_num = photo_num;
	}

	/**
	 * Returns the stored Timestamp itself, not a copy. Timestamp is mutable, so a caller calling
	 * setTime on the result changes this object's value too.
	 */
	public Timestamp getNext_step_time() {
		return next_step_time;
	}

	/**
	 * Keeps a reference to the given Timestamp. Later changes the caller makes to that object show
	 * up here.
	 */
	public void setNext_step_time(Timestamp next_step_time) {
		this.next_step_time = next_step_time;
	}

	public String getNext_limit_text() {
		return next_limit_text;
	}

	public void setNext_limit_text(String next_limit_text) {
		this.next_limit_text = next_limit_text;
	}

	public String getValid_face() {
		return valid_face;
	}

	public void setValid_face(String valid_face) {
		this.valid_face = valid_face;
	}

	/**
	 * photo_valid is a plain String. Only "true" makes ExamStepView wait for the works review; any
	 * text or null is kept.
	 */
	public String getPhoto_valid() {
		return photo_valid;
	}

	/**
	 * Stores any text or null without conversion.
	 */
	public void setPhoto_valid(String photo_valid) {
		this.photo_valid = photo_valid;
	}

	/**
	 * photo_start_time and photo_end_time are stored independently. Neither setter compares them,
	 * so any ordering between the two is up to callers.
	 */
	public Timestamp getPhoto_start_time() {
		return photo_start_time;
	}

	public void setPhoto_start_time(Timestamp photo_start_time) {
		this.photo_start_time = photo_start_time;
	}

	public Timestamp getPhoto_end_time() {
		return photo_end_time;
	}

	/**
	 * Like the other Timestamp setters, this keeps the caller's reference.
	 */
	public void setPhoto_end_time(Timestamp photo_end_time) {
		this.photo_end_time = photo_end_time;
	}

	/**
	 * Holds the seat number as an Integer; null when not set.
	 */
	public Integer getSeat() {
		return seat;
	}

	public void setSeat(Integer seat) {
		this.seat = seat;
	}

	/**
	 * Flag values such as scan_qrcode and bt_snapshot are returned exactly as stored.
	 */
	public String getScan_qrcode() {
		return scan_qrcode;
	}

	public void setScan_qrcode(String scan_qrcode) {
		this.scan_qrcode = scan_qrcode;
	}

	public String getBt_snapshot() {
		return bt_snapshot;
	}

	public void setBt_snapshot(String bt_snapshot) {
		this.bt_snapshot = bt_snapshot;
	}

	public String getVoice_url() {
		return voice_url;
	}

	public void setVoice_url(String voice_url) {
		this.voice_url = voice_url;
	}

	/**   
      *    步骤id 
      *   @param step_id 
      */   
	public void setStep_id(Integer step_id) {
		// Stores the id as given; uniqueness across steps is not checked here.
		this.step_id = step_id;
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
      * @return step_seq : 步骤顺序   
      */   
    public Integer getStep_seq() {
        // step_seq is the only ordering value in the bean. Sorting steps for display has to use
        // it, because no comparator is defined here.
        return step_seq;
    }
    /**   
      *    步骤顺序   
      *   @param step_seq 
      */   
    public void setStep_seq(Integer step_seq) {
        this.step_seq = step_seq;
    }
    /**   
      * @return title : 标题   
      */   
    public String getTitle() {
        return title;
    }
    /**   
      *    标题   
      *   @param title 
      */   
    public void setTitle(String title) {
        this.title = title;
    }
    /**   
      * @return content : 内容   
      */   
    public String getContent() {
        return content;
    }
    /**   
      *    内容   
      *   @param content 
      */   
    public void setContent(String content) {
        this.content = content;
    }
    /**   
      * @return qrcodetip : 二维码文字提示   
      */   
    public String getQrcodetip() {
        return qrcodetip;
    }
    /**   
      *    二维码文字提示   
      *   @param qrcodetip 
      */   
    public void setQrcodetip(String qrcodetip) {
        this.qrcodetip = qrcodetip;
    }
    /**   
      * @return bt_next : 是否显示下一步按钮   
      */   
    public String getBt_next() {
        // bt_next, bt_back, bt_chengnuo, qrcode, bt_photo, check_paper and get_topic are all
        // String flags with no default, so each starts as null.
        return bt_next;
    }
    /**   
      *    是否显示下一步按钮   
      *   @param bt_next 
      */   
    public void setBt_next(String bt_next) {
        this.bt_next = bt_next;
    }
    /**   
      * @return bt_back : 是否显示回退按钮   
      */   
    public String getBt_back() {
        return bt_back;
    }
    /**   
      *    是否显示回退按钮   
      *   @param bt_back 
      */   
    public void setBt_back(String bt_back) {
        this.bt_back = bt_back;
    }
    /**   
      * @return bt_chengnuo : 是否显示承诺书按钮   
      */   
    public String getBt_chengnuo() {
        return bt_chengnuo;
    }
    /**   
      *    是否显示承诺书按钮   
      *   @param bt_chengnuo 
      */   
    public void setBt_chengnuo(String bt_chengnuo) {
        this.bt_chengnuo = bt_chengnuo;
    }
    /**   
      * @return qrcode : 是否显示机位二维码   
      */   
    public String getQrcode() {
        return qrcode;
    }
    /**   
      *    是否显示机位二维码   
      *   @param qrcode 
      */   
    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }
    /**   
      * @return bt_photo : 是否显示拍摄作品按钮   
      */   
    public String getBt_photo() {
        return bt_photo;
    }
    /**   
      *    是否显示拍摄作品按钮   
      *   @param bt_photo 
      */   
    public void setBt_photo(String bt_photo) {
        this.bt_photo = bt_photo;
    }
    /**   
      * @return check_paper : 是否显示卷袋检查   
      */   
    public String getCheck_paper() {
        return check_paper;
    }
    /**   
      *    是否显示卷袋检查   
      *   @param check_paper 
      */   
    public void setCheck_paper(String check_paper) {
        this.check_paper = check_paper;
    }
    /**   
      * @return get_topic : 是否显示获取考题按钮   
      */   
    public String getGet_topic() {
        return get_topic;
    }
    /**   
      *    是否显示获取考题按钮   
      *   @param get_topic 
      */   
    public void setGet_topic(String get_topic) {
        this.get_topic = get_topic;
    }
    /**   
      * @return show_cert_id : 是否显示证件号码   
      */   
    public String getShow_cert_id() {
        // Both show_cert_id and show_exam_id are free-text flags, like the button flags above.
        return show_cert_id;
    }
    /**   
      *    是否显示证件号码   
      *   @param show_cert_id 
      */   
    public void setShow_cert_id(String show_cert_id) {
        this.show_cert_id = show_cert_id;
    }
    /**   
      * @return show_exam_id : 是否显示考试ID   
      */   
    public String getShow_exam_id() {
        return show_exam_id;
    }
    /**   
      *    是否显示考试ID   
      *   @param show_exam_id 
      */   
    public void setShow_exam_id(String show_exam_id) {
        this.show_exam_id = show_exam_id;
    }
	/**
	 * ly_agent_id is declared among the fields above but has its accessors last; they behave like
	 * the others.
	 */
	public Integer getLy_agent_id() {
		return ly_agent_id;
	}
	public void setLy_agent_id(Integer ly_agent_id) {
		this.ly_agent_id = ly_agent_id;
	}
    
}
