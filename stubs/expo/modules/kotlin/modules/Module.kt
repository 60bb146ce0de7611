// Stand-in for the Expo host's module API: a definition keeps each declared function, view, prop and event by
// name, so that the host's part can call them.
package expo.modules.kotlin.modules

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import kotlin.reflect.KClass

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinition
}

class ModuleDefinition(block: ModuleDefinition.() -> Unit) {
  var name: String? = null
  val functions = mutableMapOf<String, (List<Any?>) -> Any?>()
  var view: ViewDefinition<*>? = null

  init {
    block()
  }

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  fun <A, B> Function(name: String, body: (A, B) -> Any?) {
    functions[name] = { body(it[0] as A, it[1] as B) }
  }

  /**
   * Here an async function runs synchronously and returns its result directly. In Expo, its result
   * reaches JavaScript through a promise.
   */
  fun AsyncFunction(name: String, body: () -> Any?) = Function(name, body)

  fun <T : View> View(type: KClass<T>, block: ViewDefinition<T>.() -> Unit) {
    view = ViewDefinition(type).apply(block)
  }

  fun call(name: String, vararg args: Any?) = functions.getValue(name)(args.toList())
}

class ViewDefinition<T : View>(private val type: KClass<T>) {
  val props = mutableMapOf<String, (T, Any?) -> Unit>()
  val events = mutableListOf<String>()

  fun <P> Prop(name: String, body: (T, P) -> Unit) {
    props[name] = { view, value -> body(view, value as P) }
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun create(context: Context, appContext: AppContext): T =
    type.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)

  fun setProp(view: View, name: String, value: Any?) = props.getValue(name)(view as T, value)
}
