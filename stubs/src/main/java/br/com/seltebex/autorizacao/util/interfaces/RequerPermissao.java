/*
 * Working replacement of the maker's library annotation
 * br.com.seltebex.autorizacao.util.interfaces.RequerPermissao (not available), written from its
 * callers: marks a handler method that needs a signed-in user holding the given level on the
 * handler's REST class. Enforced by br.com.seltebex.autorizacao.util.permissao.VerificadorPermissaoInterceptor.
 */
package br.com.seltebex.autorizacao.util.interfaces;

import br.com.seltebex.autorizacao.util.constantes.NivelPermissao;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequerPermissao {
	NivelPermissao permissao();
}
