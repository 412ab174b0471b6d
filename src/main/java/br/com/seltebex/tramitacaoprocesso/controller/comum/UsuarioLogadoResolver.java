package br.com.seltebex.tramitacaoprocesso.controller.comum;

import br.com.seltebex.autorizacao.util.constantes.UsuariosHardcode;
import br.com.seltebex.tramitacaoprocesso.model.comum.compartilhamento.TabelasCompartilhadas;
import br.com.seltebex.tramitacaoprocesso.view.infra.TramitacaoProcessoSessaoJwt;
import br.com.seltebex.utils.dao.interfaces.UsuarioLogado;

import java.util.UUID;

/**
 * Lets an implementer supply only the connection user and derives from it the session, the user to
 * connect as, and the client id whose shared table rows apply.
 */
public interface UsuarioLogadoResolver {

	UsuarioLogado getUsuarioConexao();

	default UsuarioLogado getUsuarioLogado(UUID idCliente) {
		// With no idCliente the session is used, and with one the integration user is used.
		return idCliente == null ? getSessaoJwt() : UsuariosHardcode.USUARIO_WS_INTEGRACAO;
	}

	default UUID getIdClienteTabela(TabelasCompartilhadas tabelaCompartilhada) {
		return new ComumControlador().idClienteTabelas(getSessaoJwt(), tabelaCompartilhada);
	}

	default UUID getIdClienteTabela(UUID idCliente, TabelasCompartilhadas tabelaCompartilhada) {
		return idCliente == null ? getIdClienteTabela(tabelaCompartilhada)
				: new ComumControlador().idClienteTabelas(idCliente, tabelaCompartilhada);
	}

	default TramitacaoProcessoSessaoJwt getSessaoJwt() {
		// Returns null when the connection user is not a session, so getIdClienteTabela(tabela)
		// needs a session-backed implementer.
		return getUsuarioConexao() instanceof TramitacaoProcessoSessaoJwt sessao ? sessao : null;
	}
}
