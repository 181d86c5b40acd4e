package app.util

import io.reactivex.functions.Function

/** The first of the phone's account e-mails; with none the lookup fails. */
object FirstAccountEmail : Function<List<String>, String> {
  /**
   * first() throws NoSuchElementException on an empty list, which fails the stream.
   */
  override fun apply(emails: List<String>): String = emails.first()
}
