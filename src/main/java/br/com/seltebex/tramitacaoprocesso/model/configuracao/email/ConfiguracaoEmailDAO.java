/*
 * Data access for the per-client email configuration, passing every call to the injected Conexao:
 * writes and logical deletion go straight through it, while the two reads build JPQL-style queries
 * with ConsultaComParametros. Every method dereferences the Conexao given to the constructor, so
 * it must not be null.
 */
package br.com.seltebex.tramitacaoprocesso.model.configuracao.email;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.controller.notificacao.IdClienteWithDays;

import java.util.List;
import java.util.UUID;

public class ConfiguracaoEmailDAO {
    private Conexao conexao;

    public ConfiguracaoEmailDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    public ConfiguracaoEmailModel atualizar(ConfiguracaoEmailModel configuracaoEmail) {
        return (ConfiguracaoEmailModel) this.conexao.atualizar(configuracaoEmail);
    }

    public ConfiguracaoEmailModel inserir(ConfiguracaoEmailModel configuracaoEmail) {
        return (ConfiguracaoEmailModel) this.conexao.inserirSemLogAtualizacao(configuracaoEmail);
    }

    /**
     * The client UUID is bound as the named parameter instead of being concatenated into the query
     * text, and the single result is cast to the entity type.
     */
    public ConfiguracaoEmailModel buscarPorIdCliente(UUID idCliente) {
        ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT config ");
        consulta.concatenar("FROM ConfiguracaoEmailModel config ");
        consulta.concatenar("WHERE config.idCliente = :idCliente ");
        consulta.adicionarParametro("idCliente", idCliente);

        return (ConfiguracaoEmailModel) this.conexao.buscarResultadoUnico(consulta);
    }

    public void excluirLogicamente(ConfiguracaoEmailModel configuracaoEmail) {
        this.conexao.excluirLogicamente(configuracaoEmail);
    }

    public void reverterExclusaoLogica(ConfiguracaoEmailModel configuracaoEmail) {
        this.conexao.reverterExclusaoLogica(configuracaoEmail);
    }

    public List<IdClienteWithDays> buscarTodasConfiguracoesEmail() {
        ConsultaComParametros consulta = new ConsultaComParametros();

        // A constructor expression needs the fully qualified class name, which comes from
        // getName() so it stays correct if the class moves; the query text itself has no WHERE
        // clause.
        consulta.concatenar("SELECT new " + IdClienteWithDays.class.getName() + "(config.idCliente, config.diasEnvioEmailPendencias) ");
        consulta.concatenar("FROM ConfiguracaoEmailModel config");

        return this.conexao.buscar(consulta);
    }
}
