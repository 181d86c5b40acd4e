/*
 * Sets up a registry around one root scope. The constructor builds that scope with the "_root_"
 * qualifier and id, adds its qualifier to scopes and maps its id to the scope in scopedInstances,
 * so neither collection starts empty.
 */
package app.di2

import org.koin.core.Koin
import java.util.concurrent.ConcurrentHashMap
import org.koin.core.qualifier.StringQualifier
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

class ScopeRegistry(koinContext: Koin) {
    val rootScope: Scope
    val scopes: HashSet<Qualifier> = HashSet()
    val scopedInstances: MutableMap<Any, Any?> = ConcurrentHashMap<Any, Any?>();

    companion object {
        val rootScopeQualifier: StringQualifier = StringQualifier("_root_")
    }

    init {
        rootScope = Scope(rootScopeQualifier, "_root_", true, koinContext)
        scopes.add(rootScope.scopeQualifier)
        scopedInstances[rootScope.id] = rootScope
    }
}
