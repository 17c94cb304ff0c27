/*
 * Every 25 minutes, starting 3 minutes after startup, requests the file list and logs it as JSON.
 * The list call renews the tokens whenever the old access token no longer works.
 */
package com.et.clouddrive.task

import com.alibaba.fastjson.JSON
import com.et.clouddrive.service.interfaces.IFileService
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.scheduling.annotation.EnableScheduling
import org.springframework.scheduling.annotation.Scheduled
import org.springframework.stereotype.Component

@Component
@EnableScheduling
class RefreshTokenTask {
    private val logger: Logger = LoggerFactory.getLogger(RefreshTokenTask::class.java)

    @Autowired
    lateinit var fileService: IFileService

    //毫秒
    @Scheduled(fixedRate = 25 * 60 * 1000L, initialDelay = 3 * 60 * 1000L)
    fun refreshToken() {
        // Any exception from getFileList ends this run, and the next run still happens on
        // schedule.
        logger.info(JSON.toJSONString(fileService.getFileList()))
    }
}
