/*
 * Fetches one fixed folder's listing from the Aliyun Drive API and keeps the access and refresh
 * tokens it needs in mutable fields. getFileList tries the list call with the current access
 * token. If that answer fails, it trades the refresh token for new ones and retries once. getToken
 * performs only the trade. Both methods rewrite the same two fields, so later calls on this
 * singleton use the newest tokens.
 */
package com.et.clouddrive.service

import com.alibaba.fastjson.JSON
import com.et.clouddrive.model.aliyun.AliyunFileList
import com.et.clouddrive.model.aliyun.AliyunToken
import com.et.clouddrive.service.interfaces.IFileService
import com.et.clouddrive.util.HttpUtil
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.stereotype.Service

@Service
class FileService : IFileService {
    private val aliyunFileListUrl = "http://api.aliyundrive.com/v2/file/list"
    private val aliyunRefreshTokenUrl = "http://websv.aliyundrive.com/token/refresh"
    /**
     * Overwritten by every refresh that returns values, so each later request sends the newest
     * pair.
     */
    private var refreshToken = "REFRESH_TOKEN_PLACEHOLDER"
    private var token =
        "ACCESS_TOKEN_PLACEHOLDER"
    private val logger: Logger = LoggerFactory.getLogger(FileService::class.java)

    override fun getFileList(): AliyunFileList {
        logger.info("getting the file list")
        var result: String? = HttpUtil.postGetList(
            aliyunFileListUrl,
            "{\"limit\":50,\"marker\":null,\"drive_id\":\"358447\",\"parent_file_id\":\"5fb9e7e8ae205d4c0a4e4305b6609f1f9dce5a92\",\"image_thumbnail_process\":\"image/resize,w_160/format,jpeg\",\"image_url_process\":\"image/resize,w_1920/format,jpeg\",\"video_thumbnail_process\":\"video/snapshot,t_0,f_jpg,w_300\",\"fields\":\"*\",\"order_by\":\"updated_at\",\"order_direction\":\"DESC\"}",
            token
        )
        // An empty answer or one without "items" means the access token has expired
        if (result.isNullOrEmpty() || !result.contains("items")) {
            logger.info("getting the new token")
            val tokenResult = HttpUtil.postGetToken(
                aliyunRefreshTokenUrl,
                "{\"refresh_token\":\"$refreshToken\"}"
            )
            // Only an answer naming access_token is parsed; otherwise result keeps the failed list
            // answer and the final check throws.
            if (!tokenResult.isNullOrEmpty() && tokenResult.contains("access_token")) {
                val tokenResultJson = JSON.parseObject(tokenResult, AliyunToken::class.java)
                // The refresh token is stored before access_token!! is checked, so a reply without
                // an access token leaves a new refresh token beside the old access token and
                // throws.
                refreshToken = tokenResultJson.refresh_token!!
                token = tokenResultJson.access_token!!
                result = HttpUtil.postGetList(
                    aliyunFileListUrl,
                    "{\"limit\":50,\"marker\":null,\"drive_id\":\"358447\",\"parent_file_id\":\"5fb9e7e8ae205d4c0a4e4305b6609f1f9dce5a92\",\"image_thumbnail_process\":\"image/resize,w_160/format,jpeg\",\"image_url_process\":\"image/resize,w_1920/format,jpeg\",\"video_thumbnail_process\":\"video/snapshot,t_0,f_jpg,w_300\",\"fields\":\"*\",\"order_by\":\"updated_at\",\"order_direction\":\"DESC\"}",
                    token
                )
            }
        }
        // A null parse or a listing without items ends in IllegalStateException carrying the raw
        // answer.
        return JSON.parseObject(result, AliyunFileList::class.java)?.takeIf { it.items != null } ?: error("no file list: $result")
    }

    override fun getToken(): AliyunToken {
        val tokenResult = HttpUtil.postGetToken(aliyunRefreshTokenUrl, "{\"refresh_token\":\"$refreshToken\"}")
        val tokenResultJson = JSON.parseObject(tokenResult, AliyunToken::class.java) ?: AliyunToken()
        // Missing fields fall back to the stored tokens, so a failed refresh leaves both
        // unchanged.
        refreshToken = tokenResultJson.refresh_token ?: refreshToken
        token = tokenResultJson.access_token ?: token
        return tokenResultJson
    }
}
