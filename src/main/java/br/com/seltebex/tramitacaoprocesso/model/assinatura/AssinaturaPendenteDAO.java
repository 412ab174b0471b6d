/*
 * Persists and queries pending signatures through Conexao, using HQL over AssinaturaPendenteModel
 * for reads and a native SQL UPDATE for completion. A record counts as pending while its
 * dataConclusao is null. Lookups can filter on that, concluirSePendente sets it once, and
 * expirarAnterioresA deletes old records that still lack it and returns their partial PDF names so
 * the caller can delete those files.
 */
package br.com.seltebex.tramitacaoprocesso.model.assinatura;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class AssinaturaPendenteDAO {
    private final Conexao conexao;

    public AssinaturaPendenteDAO(Conexao conexao) {
        this.conexao = conexao;
    }

    /**
     * The model gets a random id when it is constructed, so the id is normally already set and
     * cannot mark a new record; instead, a lookup by id chooses between insert and update.
     */
    public AssinaturaPendenteModel gravar(AssinaturaPendenteModel assinaturaPendente) {
        if (buscarPorId(assinaturaPendente.getIdAssinaturaPendente()).isEmpty()) {
            return conexao.inserir(assinaturaPendente);
        } else {
            return conexao.atualizar(assinaturaPendente);
        }
    }

    public Optional<AssinaturaPendenteModel> buscarPorId(UUID idAssinaturaPendente) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT pendente ");
        consulta.concatenar("  FROM AssinaturaPendenteModel pendente ");
        consulta.concatenar(" WHERE pendente.idAssinaturaPendente = :idAssinaturaPendente ");

        consulta.adicionarParametro("idAssinaturaPendente", idAssinaturaPendente);

        // A null result from buscarResultadoUnico becomes an empty Optional.
        return Optional.ofNullable(conexao.buscarResultadoUnico(consulta));
    }

    public Optional<AssinaturaPendenteModel> buscarPendentePorId(UUID idAssinaturaPendente) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT pendente ");
        consulta.concatenar("  FROM AssinaturaPendenteModel pendente ");
        consulta.concatenar(" WHERE pendente.idAssinaturaPendente = :idAssinaturaPendente ");
        consulta.concatenar("   AND pendente.dataConclusao IS NULL ");

        consulta.adicionarParametro("idAssinaturaPendente", idAssinaturaPendente);

        return Optional.ofNullable(conexao.buscarResultadoUnico(consulta));
    }

    public Optional<AssinaturaPendenteModel> buscarPendentePorIdDocumentoAssinatura(
            UUID idDocumentoAssinatura) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT pendente ");
        consulta.concatenar("  FROM AssinaturaPendenteModel pendente ");
        consulta.concatenar(" WHERE pendente.idDocumentoAssinatura = :idDocumentoAssinatura ");
        consulta.concatenar("   AND pendente.dataConclusao IS NULL ");
        // Results come newest first and only the first row is taken, so when several open records
        // exist for one document, the most recently created one is returned.
        consulta.concatenar(" ORDER BY pendente.dataCriacao DESC ");

        consulta.adicionarParametro("idDocumentoAssinatura", idDocumentoAssinatura);

        return Optional.ofNullable(conexao.buscarPrimeiroResultado(consulta));
    }

    /**
     * Marca a pendência como concluída apenas se ainda não houver conclusão. Usa
     * UPDATE condicional para evitar corrida em transições concorrentes. Retorna
     * true se a pendência foi concluída agora, false se já estava concluída (ou não
     * existe).
     */
    public boolean concluirSePendente(java.util.UUID idAssinaturaPendente, Date dataConclusao) {
        ConsultaComParametros operacao = new ConsultaComParametros();

        // Native SQL on table and column names; the IS NULL test sits in the same statement as the
        // write, so the check and the update happen in one step instead of a read followed by a
        // save.
        operacao.concatenar("UPDATE ASSINATURAPENDENTE ");
        operacao.concatenar("   SET DATACONCLUSAO = :dataConclusao ");
        operacao.concatenar(" WHERE IDASSINATURAPENDENTE = :idAssinaturaPendente ");
        operacao.concatenar("   AND DATACONCLUSAO IS NULL ");

        operacao.adicionarParametro("dataConclusao", dataConclusao);
        // Bound as a string because the column holds UUIDs in character form (uuid-char on the
        // entity).
        operacao.adicionarParametro("idAssinaturaPendente", idAssinaturaPendente.toString());

        // Exactly one changed row means this call completed the record; 0 means the id is unknown
        // or dataConclusao was already set.
        return conexao.atualizarNativo(operacao) == 1;
    }

    /**
     * Exclui assinaturas pendentes não concluídas criadas antes do limite
     * informado. Retorna os nomes dos arquivos PDF parciais que devem ser
     * removidos.
     */
    public List<String> expirarAnterioresA(Date limite) {
        ConsultaComParametros consulta = new ConsultaComParametros();

        consulta.concatenar("SELECT pendente ");
        consulta.concatenar("  FROM AssinaturaPendenteModel pendente ");
        consulta.concatenar(" WHERE pendente.dataConclusao IS NULL ");
        consulta.concatenar("   AND pendente.dataCriacao < :limite ");

        consulta.adicionarParametro("limite", limite);

        List<AssinaturaPendenteModel> expiradas = conexao.buscar(consulta);

        // Guards against a null result from buscar as well as an empty list; both lead to the
        // empty list at the end.
        if (expiradas != null && !expiradas.isEmpty()) {
            List<String> arquivosParaRemover = new ArrayList<>();

            for (AssinaturaPendenteModel expirada : expiradas) {
                if (expirada.getNomeArqPdfParcial() != null) {
                    arquivosParaRemover.add(expirada.getNomeArqPdfParcial());
                }

                // Each row is deleted after its file name is recorded; this method does not delete
                // the files, so the caller must remove them using the returned names.
                conexao.excluir(expirada);
            }

            return arquivosParaRemover;
        }

        return new ArrayList<>();
    }
}
