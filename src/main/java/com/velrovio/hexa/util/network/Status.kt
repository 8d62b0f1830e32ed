/*
 * Names three request outcomes: success, error and a load still under way.
 */
package com.velrovio.hexa.util.network

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}
