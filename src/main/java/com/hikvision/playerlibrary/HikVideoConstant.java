package com.hikvision.playerlibrary;

/**
 * Status codes grouped by source, with ranges given in the section comments: NPClient 100–199,
 * player 200–299, file 300–349. The groups mix success and failure codes (e.g. 105 and 216 are
 * successes), so the name, not the range, tells whether a code is an error. Several values sit
 * outside their section's stated range: the RTSP codes are 1 to 8, PLAYER_WINDOW_MUTATION_SUCCESS
 * is 1240, and the status codes 403 and 404 share the 400 band with the error codes 401 and 402
 * declared after them. Values must stay distinct across all sections, because one int is checked
 * against every group. Check every section before adding a code.
 */
public class HikVideoConstant {

    /*----------------------------HCNetSDK回调ErrorNo----------------------------------*/
    // NPClient部分 错误码 [100,199]

    /**
     * NPClient 创建失败
     */
    public static final int NPCLIENT_CREATE_FAIL = 101;

    /**
     * NPClient 设置消息回调函数失败
     */
    public static final int NPCLIENT_SET_MSG_CALLBACK_FAIL = 102;

    /**
     * NPClient 使用阻塞模式打开失败
     */
    public static final int NPCLIENT_OPEN_FAIL = 103;

    /**
     * NPClient 使用非阻塞模式打开失败
     */
    public static final int NPCLIENT_OPEN_EX_FAIL = 104;

    /**
     * NPClient 使用非阻塞模式成功打开
     */
    public static final int NPCLIENT_OPEN_SUCCESS = 105;

    /**
     * NPClient 关闭取流失败
     */
    public static final int NPCLIENT_CLOSE_FAIL = 106;

    /**
     * NPClient 销毁失败
     */
    public static final int NPCLIENT_DESTROY_FAIL = 107;

    /**
     * NPClient 流已关闭
     */
    public static final int NPCLIENT_STREAM_CLOSED = 108;

    // NPCLIENT [100,199] end
    /*----------------------------HCNetSDK回调ErrorNo----------------------------------*/

    /*----------------------------RTSPClient回调ErrorNo----------------------------------*/
    /**
     * RTSPClient部分 错误码
     */

    /**
     * RTSP 创建失败
     */
    public static final int RTSPCLIENT_CREATE_ENGINE_FAIL = 1;

    /**
     * The RTSP codes run 1 to 8 with no gaps; the NPClient range starts at 100.
     */
    public static final int RTSPCLIENT_PLAY_BACK_FAIL = 2;

    /**
     * RTSP 流正常开启
     */
    public static final int RTSPCLIENT_START_SUCCESS = 3;

    /**
     * RTSP 流关闭失败
     */
    public static final int RTSPCLIENT_STOP_FAIL = 4;

    /**
     * RTSP 解码库销毁失败
     */
    public static final int RTSPCLIENT_RELEASE_FAIL = 5;

    /**
     * RTSP 解码库暂停失败
     */
    public static final int RTSPCLIENT_PAUSE_FAIL = 6;

    /**
     * RTSP 解码库取消暂停失败
     */
    public static final int RTSPCLIENT_RESUME_FAIL = 7;

    /**
     * RTSP 流已关闭
     */
    public static final int RTSPCLIENT_STREAM_CLOSED = 8;

    // RTSPCLIENT end
    /*----------------------------RTSPClient回调ErrorNo-----------------------------------*/

    /*----------------------------Player库回调ErrorNo----------------------------------*/
    /**
     * player 回调错误码部分[200,299]
     */

    /**
     * player 调用port时,port无效
     */
    public static final int PLAYER_GET_PORT_INVALID = 201;

    /**
     * player 设置取流模式时出错
     */
    public static final int PLAYER_SET_STREAM_OPEN_MODE_FAIL = 202;

    /**
     * player 打开视频流，并启动解码失败
     */
    public static final int PLAYER_OPEN_STREAM_ADVANCED_FAIL = 203;

    /**
     * player 打开视频流失败
     */
    public static final int PLAYER_OPEN_STREAM_FAIL = 204;

    /**
     * player 分配显存空间失败
     */
    public static final int PLAYER_SET_DISPLAY_BUFF_FAIL = 205;

    /**
     * player 是否支持硬解失败
     */
    public static final int PLAYER_SET_HARD_DECODE_FAIL = 206;

    /**
     * player 设置画面绘制回调失败
     */
    public static final int PLAYER_SET_DISPLAY_CB_FAIL = 207;

    /**
     * player 播放声音失败
     */
    public static final int PLAYER_PLAY_SOUND_FAIL = 208;

    /**
     * player 调整音量失败
     */
    public static final int PLAYER_ADJUST_WAVE_AUDIO_FAIL = 209;

    /**
     * player 设置解码器的进度条失败
     */
    public static final int PLAYER_SET_PLAYED_TIME_EX_FAIL = 210;

    /**
     * player 设置文件播放完成回调失败
     */
    public static final int PLAYER_SET_FILE_END_CB_FAIL = 211;

    /**
     * player 设置播放文件时间（进度条）失败
     */
    public static final int PLAYER_SET_FILE_REF_CB_FAIL = 212;

    /**
     * player 打开文件失败
     */
    public static final int PLAYER_OPEN_FILE_FAIL = 213;

    /**
     * player 播放回放文件失败
     */
    public static final int PLAYER_PLAY_EX_FAIL = 214;

    /**
     * player 开始播放失败
     */
    public static final int PLAYER_START_PLAY_FAIL = 215;

    /**
     * player 开始播放成功
     */
    public static final int PLAYER_START_PLAY_SUCCESS = 216;

    /**
     * player 开始绘制画面
     */
    public static final int PLAYER_ON_DISPLAY = 217;

    /**
     * player 播放结束
     */
    public static final int PLAYER_ON_PLAY_END = 218;

    /**
     * player 写入文件数据失败
     */
    public static final int PLAYER_INPUT_DATA_FAIL = 219;

    /**
     * player 写入文件数据失败，没有数据写入
     */
    public static final int PLAYER_NO_DATA_FAIL = 220;

    /**
     * player 重设缓冲区失败
     */
    public static final int PLAYER_RESET_BUFFER_FAIL = 221;

    /**
     * player 停止播放失败
     */
    public static final int PLAYER_STOP_FAIL = 222;

    /**
     * player 关闭流操作失败
     */
    public static final int PLAYER_CLOSE_STREAM_FAIL = 223;

    /**
     * player 关闭文件失败
     */
    public static final int PLAYER_CLOSE_FILE_FAIL = 224;

    /**
     * player 释放端口失败
     */
    public static final int PLAYER_FREE_PORT_FAIL = 225;

    /**
     * player 停止播放成功
     */
    public static final int PLAYER_STOP_SUCCESS = 226;

    /**
     * player 暂停播放失败
     */
    public static final int PLAYER_PAUSE_FAIL = 227;

    /**
     * player 暂停播放成功
     */
    public static final int PLAYER_PAUSE_SUCCESS = 228;

    /**
     * player 播放恢复失败
     */
    public static final int PLAYER_RESUME_FAIL = 229;

    /**
     * player 播放恢复成功
     */
    public static final int PLAYER_RESUME_SUCCESS = 230;

    /**
     * player 预录开始失败
     */
    public static final int PLAYER_PRE_RECORD_START_FAIL = 231;

    /**
     * player 预录停止失败
     */
    public static final int PLAYER_PRE_RECORD_STOP_FAIL = 232;

    /**
     * player 预录视频回调设置失败
     */
    public static final int PLAYER_PRE_RECORD_CALLBACK_FAIL = 233;

    /**
     * player 预录开始成功
     */
    public static final int PLAYER_PRE_RECORD_START_SUCCESS = 234;

    /**
     * player 预录停止成功
     */
    public static final int PLAYER_PRE_RECORD_STOP_SUCCESS = 235;

    /**
     * player 视频截屏成功
     */
    public static final int PLAYER_CAPTURE_SUCCESS = 236;

    /**
     * player 视频截屏失败
     */
    public static final int PLAYER_CAPTURE_FAIL = 237;

    /**
     * player 视频截屏文件头状态为失败
     */
    public static final int PLAYER_HEAD_DATA_NULL = 238;

    /**
     * player 播放库句柄为空
     */
    public static final int PLAYER_IS_NULL = 239;

    /**
     * player 停止声音失败
     */
    public static final int PLAYER_STOP_SOUND_FAIL = 240;

    /**
     * player 窗口变化
     */
    public static final int PLAYER_WINDOW_MUTATION_SUCCESS = 1240;

    // PLAYER end
    /*----------------------------Player库回调ErrorNo-----------------------------------*/

    /*----------------------------File库 回调ErrorNo----------------------------------*/
    /**
     * file 部分 错误码 [300,349]
     */

    /**
     * SD存储卡不可用
     */
    public static final int SD_CARD_UN_USABLE = 301;

    /**
     * SD存储卡空间不足
     */
    public static final int SD_CARD_SIZE_NOT_ENOUGH = 302;

    /**
     * 暂停播放操作时播放状态不为PLAY;
     */
    public static final int PAUSE_FAIL_NPLAY_STATE = 303;

    /**
     * 重启播放时播放状态不为PAUSE
     */
    public static final int RESUME_FAIL_NPAUSE_STATE = 304;

    /**
     * start to write data
     */
    public static final int PLAY_WRITE_SUCCESS = 305;

    /**
     * 写入数据结束
     */
    public static final int PLAY_WRITE_FINISH = 306;

    /**
     * file 录像时创建文件错误
     */
    public static final int FILE_CREATE_FAILED = 307;

    /**
     * file 空间不足以写录像文件
     */
    public static final int FILE_WRITE_FAILED_WITH_NO_SPACE = 308;

    /**
     * file 文件写入失败
     */
    public static final int FILE_WRITE_FAILED = 309;

    /**
     * file 缓冲中数据开始读取
     */
    public static final int START_BUFFERING = 310;

    /**
     * file 缓冲结束，数据充足开始播放
     */
    public static final int STOP_BUFFERING = 311;
    // FILE [300,349] end
    /*----------------------------File库回调ErrorNo----------------------------------*/

    /*----------------------------播放器回调状态----------------------------------*/
    /**
     * 文件被覆盖
     */
    public static final int SD_OVERRIDE = 403;

    /**
     * 视频数据被覆盖
     */
    public static final int VIDEO_OVERRIDE = 404;

    /*----------------------------播放器回调状态----------------------------------*/

    /*------------------------ 播放器回调ErrorNo ----------------------*/

    /**
     * 播放器已经释放
     */
    public static final int PLAYER_HAS_BEEN_RELEASED = 401;

    /**
     * 播放器参数无效
     */
    public static final int PLAYER_PARAM_INVALID = 402;
}
