/*
 * Reads and writes substitution history rows and their signature rows through a shared Conexao.
 * The two save methods pick insert or update from whether the entity's id is still null. The
 * queries are HQL strings with named parameters: history is filtered by process, client and
 * attachment ids, and signatures by the id of their linked history row.
 */
package br.com.seltebex.tramitacaoprocesso.model.substituicaoanexohistorico;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.UUID;

public class SubstituicaoAnexoHistoricoDAO {

    private Conexao conexao;

    public SubstituicaoAnexoHistoricoDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * Routes by id: a new model with no id goes to inserir, and one that already carries an id
     * goes to atualizar. The caller should use the returned instance rather than the argument.
     */
    public SubstituicaoAnexoHistoricoModel gravar(SubstituicaoAnexoHistoricoModel substituicaoAnexoHistorico) {

        if(substituicaoAnexoHistorico.getIdProcessoAnexoHistorico() == null){
            return (SubstituicaoAnexoHistoricoModel) conexao.inserir(substituicaoAnexoHistorico);
        }
        else {
            return (SubstituicaoAnexoHistoricoModel) conexao.atualizar(substituicaoAnexoHistorico);
        }
    }

    public List<SubstituicaoAnexoHistoricoModel> buscarHistoricoAnexo(UUID idProcesso, UUID idClienteProcesso, UUID idAnexo, Boolean acessoExterno){
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("FROM SubstituicaoAnexoHistoricoModel substHist ");
        consulta.concatenar("WHERE substHist.idProcesso = :idProcesso ");
        consulta.concatenar("AND substHist.idCliente = :idClienteProcesso ");
        consulta.concatenar("AND substHist.idProcessoAnexo = :idAnexo ");
        // The flag is unboxed here, so passing null throws NullPointerException. When it is true,
        // only rows with visualizaWeb exactly true are kept. Rows with false or null are dropped
        // for external access.
        if (acessoExterno) {
            consulta.concatenar("AND substHist.visualizaWeb = true ");
        }
        // The newest substitution comes first.
        consulta.concatenar("ORDER BY substHist.dataSubstituicao DESC");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("idClienteProcesso", idClienteProcesso);
        consulta.adicionarParametro("idAnexo", idAnexo);

        return conexao.buscar(consulta);
    }

    /**
     * Uses the same three filters as buscarHistoricoAnexo but ignores visualizaWeb. It answers
     * true whenever buscarResultadoUnico yields any non-null value for the SELECT 1 query.
     */
    public Boolean possuiHistoricoAnexo(UUID idProcesso, UUID idClienteProcesso, UUID idAnexo){
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT 1 FROM SubstituicaoAnexoHistoricoModel substHist ");
        consulta.concatenar("WHERE substHist.idProcesso = :idProcesso ");
        consulta.concatenar("AND substHist.idCliente = :idClienteProcesso ");
        consulta.concatenar("AND substHist.idProcessoAnexo = :idAnexo ");

        consulta.adicionarParametro("idProcesso", idProcesso);
        consulta.adicionarParametro("idClienteProcesso", idClienteProcesso);
        consulta.adicionarParametro("idAnexo", idAnexo);

        Object resultado = conexao.buscarResultadoUnico(consulta);

        return resultado != null;
    }

    /**
     * Applies the same null-id rule as gravar to signature rows.
     */
    public SubstituicaoAnexoHistoricoAssinaturaModel gravarAssinaturasAnexoHistorico(SubstituicaoAnexoHistoricoAssinaturaModel histAssinaturas){
        if(histAssinaturas.getIdSubstituicaoAnexoHistoricoAssinatura() == null){
            return (SubstituicaoAnexoHistoricoAssinaturaModel) conexao.inserir(histAssinaturas);
        }else {
            return (SubstituicaoAnexoHistoricoAssinaturaModel) conexao.atualizar(histAssinaturas);
        }
    }

    public List<SubstituicaoAnexoHistoricoAssinaturaModel> buscarAssinaturasPorIdProcessoAnexoHistorico(UUID idProcessoAnexoHistorico){
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("FROM SubstituicaoAnexoHistoricoAssinaturaModel ass ");
        // Navigates through the anexoHistorico association to its id. A signature saved without
        // that link never matches.
        consulta.concatenar("WHERE ass.anexoHistorico.idProcessoAnexoHistorico = :id ");
        // Oldest first, the reverse of the history listing.
        consulta.concatenar("ORDER BY ass.dataCriacao ASC ");

        consulta.adicionarParametro("id", idProcessoAnexoHistorico);

        return conexao.buscar(consulta);
    }

}
