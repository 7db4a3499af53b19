package utils

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject

/**
 * The app's one event bus: an event posted by one screen or manager reaches every subscriber of
 * its class, e.g. the String events "billingStateChange" and "myPicsScreenBack".
 */
object EventBus {
    private val subject = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun post(event: Any) = subject.onNext(event)

    fun <T : Any> forClass(type: Class<T>): Observable<T> = subject.ofType(type)

    operator fun <T : Any> get(type: Class<T>): Observable<T> = forClass(type)

    fun <T : Any> listen(type: Class<T>): Observable<T> = forClass(type)
}
