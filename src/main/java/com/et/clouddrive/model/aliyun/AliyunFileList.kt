/*
 * Mutable holder for a file listing; items stays null until assigned.
 */
package com.et.clouddrive.model.aliyun

class AliyunFileList {
    var items: List<Any>? = null
}
