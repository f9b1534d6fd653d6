package com.tortatix.easdk_lib.ea.bridge;

import android.content.Context;

import com.tortatix.easdk_lib.IEASdkAPICallback;
import com.tortatix.easdk_lib.bean.ArchivesDetail;

import java.io.File;

/**
 * 文件存档API
 */
public interface ArchiveFileApi {

    /**
     * 文件上传
     *
     * @param context          上下文对象
     * @param srcFile          需要上传的文件
     * @param logicalFileName  服务器上逻辑文件名称
     * @param contentType      服务器上逻辑文件的内容类型
     * @param desc             服务器上逻辑文件的描述
     * @param callback         上传文件结果回调
     */
    void uploadFile(Context context, File srcFile, String logicalFileName, String contentType, String desc, IEASdkAPICallback.ValueCallback<Object> callback);

    /**
     * 文件上传，指定目录上传
     *
     * @param context          上下文对象
     * @param srcFile          需要上传的文件
     * @param logicalFileName  服务器上逻辑文件名称
     * @param contentType      服务器上逻辑文件的内容类型
     * @param desc             服务器上逻辑文件的描述
     * @param folderId         目录id
     * @param callback         上传文件结果回调
     */
    void uploadFile(Context context, File srcFile, String logicalFileName, String contentType, String desc, String folderId, IEASdkAPICallback.ValueCallback<Object> callback);

    /**
     * 获取文件的详细信息
     *
     * @param context   上下文对象
     * @param logicFileId 文件存档的逻辑id
     * @param callback  回调
     */
    void queryFileDetail(Context context, String logicFileId, IEASdkAPICallback.ValueCallback<ArchivesDetail> callback);
}
