/*
 * Mutable pair of access and refresh tokens, both null until assigned.
 */
package com.et.clouddrive.model.aliyun

class AliyunToken {
    var access_token: String? = null
    var refresh_token: String? = null
}
