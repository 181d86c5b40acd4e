package app.di2

import core.KoinApplicationContext
import java.util.concurrent.ConcurrentHashMap
import qualifier.GlobalScopeHolder
import qualifier.ScopeDefinition
import scope.ScopeFactory

/**
 * Registers the root scope at construction, so the definitions set is never empty and always
 * contains the root scope's definition.
 */
class ScopeRegistry(koinContext: KoinApplicationContext) {
    val rootScope: ScopeFactory
    val scopes: HashSet<ScopeDefinition> = HashSet()

    companion object {
        val sharedRegistry: GlobalScopeHolder = GlobalScopeHolder()
    }

    init {
        val scopedInstances: MutableMap<Any, Any?> = ConcurrentHashMap<Any, Any?>();
        rootScope = ScopeFactory(sharedRegistry, koinContext)
        scopes.add(rootScope.definition)
        scopedInstances[rootScope.key] = rootScope
    }
}
