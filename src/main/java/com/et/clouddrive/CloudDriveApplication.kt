/*
 * Starts the Spring Boot application, handing the command-line arguments to runApplication
 * unchanged.
 */
package com.et.clouddrive

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

@SpringBootApplication
open class CloudDriveApplication

fun main(args: Array<String>) {
    runApplication<CloudDriveApplication>(*args)
}
