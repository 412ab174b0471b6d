/*
 * Working replacement of the maker's library annotation
 * br.com.seltebex.autorizacao.util.interfaces.AcessoPublico (not available), written from its
 * callers: marks a handler method that answers without sign-in. Enforced by
 * br.com.seltebex.autorizacao.util.permissao.VerificadorPermissaoInterceptor.
 */
package br.com.seltebex.autorizacao.util.interfaces;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AcessoPublico {
}
