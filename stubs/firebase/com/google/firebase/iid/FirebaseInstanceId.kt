/*
 * Stand-in for Firebase's instance id service (com.google.firebase.iid), which needs Google Play
 * services, Google's project config and Google's servers; none is contacted here. The token is a
 * random UUID made on the device once, the same for the app's life, handed as a completed Task.
 */
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val token: String = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult>
        get() = Tasks.forResult(InstanceIdResult(token))

    companion object {
        private val shared by lazy { FirebaseInstanceId() }

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = shared
    }
}

class InstanceIdResult(val token: String)
