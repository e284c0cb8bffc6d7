/*
 * Drives the complaint phone screen through three steps: requesting a code by phone, a countdown
 * after the code is sent, and submitting the complaint form. getCode sends a request only when
 * DataVerification accepts the number. A successful response then starts the timer, which counts
 * countTime down to zero once per second on the main thread. addComplaint turns the form entity
 * into a map for the API and passes the returned result to the view.
 */
package com.pelralix.sleeper.qichezhuanye.mvp.presenter

import com.pelralix.sleeper.mts.base.BasePresenter
import com.pelralix.sleeper.mts.http.observe.HttpRxObservable
import com.pelralix.sleeper.mts.http.observe.HttpRxObserver
import com.pelralix.sleeper.mts.http.retrofit.HttpResponse
import com.pelralix.sleeper.qichezhuanye.entity.AdEntity
import com.pelralix.sleeper.qichezhuanye.entity.ComplainUpEntity
import com.pelralix.sleeper.qichezhuanye.http.ApiUtils
import com.pelralix.sleeper.qichezhuanye.mvp.activity.complaint.ComplaintPhoneActivity
import com.pelralix.sleeper.qichezhuanye.mvp.iview.IComplaintPhoneView
import com.pelralix.sleeper.qichezhuanye.util.DataVerification
import com.pelralix.sleeper.qichezhuanye.util.MapUtils
import com.trello.rxlifecycle3.android.ActivityEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class ComplaintPhonePresenter(
    activity: ComplaintPhoneActivity,
    val iview: IComplaintPhoneView
) : BasePresenter<ComplaintPhoneActivity, IComplaintPhoneView>(activity, iview) {

    /**
     * This is the countdown length in seconds. The timer shows countTime + 1 values, from this
     * number down to 0.
     */
    val countTime: Long = 60

    fun getCode(phone: String) {
        // If the phone number fails verification, no request is made and no timer starts.
        if (DataVerification.Builder(iview)
                .phone(phone)
                .verification
        )
            HttpRxObservable.getObservable(
                ApiUtils.complainApi.getCode(phone),
                activity
            ).subscribe(object : HttpRxObserver<HttpResponse<Any>>(
                "registerCodeApi",
                iview,
                isLoading = true
            ) {
                // The countdown starts only after the server accepts the code request, not when
                // the button is pressed.
                override fun onSuccess(response: HttpResponse<Any>) {
                    startTime()
                }
            })
    }

    fun startTime() {
        // With no initial delay, ticks 0, 1, 2 … become 60, 59, 58 …. take(61) stops after 0, so
        // the last value arrives after 60 seconds.
        Observable.interval(0, 1, TimeUnit.SECONDS)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .map { aLong -> countTime - aLong }
            .take(countTime + 1)
            .compose<Long>(activity?.bindUntilEvent<Long>(ActivityEvent.DESTROY))
            .doOnSubscribe {
                // This runs before the first tick, so the view can get ready before showTime("60")
                // arrives.
                iview.startTime()
            }
            .subscribe {
                iview.showTime(it.toString())
                // The final value 0 is shown first and then the finish callback fires. Destroying
                // the activity ends the stream before that point.
                if (it == 0L) iview.timeFinish()
            }
    }

    /**
     * 申诉申请
     * */
    fun addComplaint(complaintUpData: ComplainUpEntity) {
        // The entity is flattened by MapUtils.objectToMap, so the request fields are whatever that
        // mapping produces.
        HttpRxObservable.getObservable(
            ApiUtils.complainApi.addComplaint(
                MapUtils.objectToMap(
                    complaintUpData
                )
            ),
            activity
        ).subscribe(object :
            HttpRxObserver<HttpResponse<AdEntity>>("addComplaintApi", iview, true) {
            override fun onSuccess(response: HttpResponse<AdEntity>) {
                // The result is passed on without a null check, so the view must accept a missing
                // AdEntity.
                iview.success(response.result)
            }
        })
    }
}
