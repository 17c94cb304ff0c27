/*
 * Contract for fetching a file listing and obtaining an access/refresh token pair.
 */
package com.et.clouddrive.service.interfaces

import com.et.clouddrive.model.aliyun.AliyunFileList
import com.et.clouddrive.model.aliyun.AliyunToken

interface IFileService {
    fun getFileList(): AliyunFileList

    fun getToken(): AliyunToken
}
