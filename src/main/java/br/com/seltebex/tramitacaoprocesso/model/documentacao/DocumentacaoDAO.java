/*
 * Looks up documentation entries through the injected Conexao: by identifier, by parent, or the
 * entries that have no parent. Each query method builds a ConsultaComParametros by appending JPQL
 * fragments and binding named parameters, then passes it to the connection to run.
 */
package br.com.seltebex.tramitacaoprocesso.model.documentacao;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;

import java.util.List;
import java.util.UUID;

public class DocumentacaoDAO
{
    private Conexao conexao;

    public DocumentacaoDAO(final Conexao conexao)
    {
        this.conexao = conexao;
    }

    public DocumentacaoModel buscarDocumentacaoPorIdDocumentacao(final UUID idDocumentacao)
    {
        return conexao.buscar(DocumentacaoModel.class, idDocumentacao);
    }

    /**
     * Returns true once any entry names the given id as its parent. Only the first result is
     * fetched, so the children are never loaded as a list.
     */
    public boolean existeFilhoParaIdDocumentacao(final UUID idDocumentacao)
    {
        final ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT doc ");
        consulta.concatenar("FROM DocumentacaoModel doc ");
        consulta.concatenar("JOIN doc.documentacaoPai docPai ");
        consulta.concatenar("WHERE docPai.idDocumentacao = :idDocumentacao ");
        consulta.adicionarParametro("idDocumentacao", idDocumentacao);

        final Object primeiroResultado = conexao.buscarPrimeiroResultado(consulta);
        return primeiroResultado != null;
    }

    public List<DocumentacaoModel> listarDocumentacaoPorIdDocumentacaoPai(final UUID idDocumentacaoPai)
    {
        final ConsultaComParametros consulta = new ConsultaComParametros();
        consulta.concatenar("SELECT doc ");
        consulta.concatenar("FROM DocumentacaoModel doc ");

        // A null parent id selects the root entries, those with no parent, instead of binding
        // null, since comparing with = against null would match no rows.
        if (idDocumentacaoPai != null)
        {
            consulta.concatenar("JOIN doc.documentacaoPai docPai ");
            consulta.concatenar("WHERE docPai.idDocumentacao = :idDocumentacao ");
            consulta.adicionarParametro("idDocumentacao", idDocumentacaoPai);
        }
        else
        {
            consulta.concatenar("WHERE doc.documentacaoPai IS NULL ");
        }
        // Both branches share this ordering, so roots and children alike come back sorted by
        // ordem.
        consulta.concatenar("ORDER BY doc.ordem ");

        return conexao.buscar(consulta);
    }
}
