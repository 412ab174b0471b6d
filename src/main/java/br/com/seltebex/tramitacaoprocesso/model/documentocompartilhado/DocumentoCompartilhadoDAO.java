/*
 * Reads and writes document-share records (DocumentoCompartilhadoModel) through the Conexao given
 * at construction, which every instance method uses to run HQL built with ConsultaComParametros or
 * ConsultaConcatenador. A share points either at one document or, with no document, at a gaveta or
 * pasta, and several queries reach shares along all three paths. Package-private static methods
 * return HQL text, and the public methods append it, bind the named parameters that text uses and
 * run it. Most reads keep only active rows (dataExclusao null), but the lookup by id, the listing
 * by creator and the listing for cancellation do not apply that filter.
 */
package br.com.seltebex.tramitacaoprocesso.model.documentocompartilhado;

import br.com.seltebex.dao.Conexao;
import br.com.seltebex.dao.ConsultaComParametros;
import br.com.seltebex.tramitacaoprocesso.model.utilitarios.ConsultaConcatenador;
import br.com.seltebex.tramitacaoprocesso.controlador.integracao.web.pessoa.ws.TreatDate;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class DocumentoCompartilhadoDAO
{
  /**
   * Every query and write goes through this connection; it is set once in the constructor and
   * never replaced.
   */
  private Conexao conexao;

  public DocumentoCompartilhadoDAO(Conexao conexao)
  {
    this.conexao = conexao;
  }

  /**
   * The inner JOIN on dc.documento drops shares that have no documento, so a gaveta or pasta share
   * is not found here even by its own id. There is no dataExclusao filter, so a logically excluded
   * share is still returned.
   */
  public DocumentoCompartilhadoModel buscarDocumentoCompartilhadoPorIdDocumentoCompartilhado(UUID idDocumentoCompartilhado)
  {
    ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar("SELECT dc ");
    consulta.concatenar("  FROM DocumentoCompartilhadoModel dc ");
    consulta.concatenar("  JOIN dc.documento d ");
    consulta.concatenar("  LEFT JOIN dc.localTramitacao l ");
    consulta.concatenar(" WHERE dc.idDocumentoCompartilhado = :idDocumentoCompartilhado ");

    consulta.adicionarParametro("idDocumentoCompartilhado", idDocumentoCompartilhado);

    return (DocumentoCompartilhadoModel) conexao.buscarResultadoUnico(consulta);
  }

  public DocumentoCompartilhadoModel gravar(DocumentoCompartilhadoModel documento)
  {
    // The id decides the operation. A model with a null idDocumentoCompartilhado is sent to
    // conexao.inserir, and any model with an id goes to conexao.atualizar. The returned object,
    // not the argument, is what the caller should use afterwards.
    if (documento.getIdDocumentoCompartilhado() == null)
    {
      return (DocumentoCompartilhadoModel) conexao.inserir(documento);
    }
    else
    {
      return (DocumentoCompartilhadoModel) conexao.atualizar(documento);
    }
  }

  public void excluir(DocumentoCompartilhadoModel documentoCompartilhado)
  {
    conexao.excluir(documentoCompartilhado);
  }

  public void excluirLogicamente(DocumentoCompartilhadoModel documentoCompartilhado)
  {
    conexao.excluirLogicamente(documentoCompartilhado);
  }

  public void reverterExclusaoLogica(DocumentoCompartilhadoModel documentoCompartilhado)
  {
    conexao.reverterExclusaoLogica(documentoCompartilhado);
  }

  /**
   * Only active shares are considered. When several creators shared the document with the same
   * pessoa, the first one found is returned.
   */
  public DocumentoCompartilhadoModel buscarDocumentoCompartilhadoPorIdDocumentoEIdPessoa(UUID idDocumento, UUID idPessoa)
  {
    ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar("SELECT dc ");
    consulta.concatenar("  FROM DocumentoCompartilhadoModel dc ");
    consulta.concatenar("  JOIN dc.documento d ");
    consulta.concatenar("  JOIN dc.pessoa p ");
    consulta.concatenar(" WHERE d.idDocumento = :idDocumento ");
    consulta.concatenar("   AND p.idPessoa = :idPessoa ");
    consulta.concatenar("   AND dc.dataExclusao IS NULL ");

    consulta.adicionarParametro("idDocumento", idDocumento);
    consulta.adicionarParametro("idPessoa", idPessoa);

    // There is no ORDER BY, so when several rows match, which one ends up at index 0 depends on
    // the database. An empty list yields null rather than an exception.
    List<DocumentoCompartilhadoModel> resultado = conexao.buscar(consulta);
    return resultado.isEmpty() ? null : resultado.get(0);
  }

  // Busca o registro ativo (não excluído) com a mesma tupla (documento, pessoa, criador), para o upsert.
  // O nível não entra na chave.
  static String hqlBuscaParaUpsert()
  {
    return "SELECT dc "
           + "  FROM DocumentoCompartilhadoModel dc "
           + " WHERE dc.documento.idDocumento = :idDocumento "
           + "   AND dc.pessoa.idPessoa = :idPessoa "
           + "   AND dc.idUsuarioCriador = :idUsuarioCriador "
           + "   AND dc.dataExclusao IS NULL ";
  }

  /**
   * The path dc.documento.idDocumento in the HQL is an implicit inner join, so only shares with a
   * documento can match. Gaveta and pasta shares never come back from this method even when pessoa
   * and creator coincide.
   */
  public DocumentoCompartilhadoModel buscarParaUpsert(UUID idDocumento, UUID idPessoa, UUID idUsuarioCriador)
  {
    ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar(hqlBuscaParaUpsert());

    consulta.adicionarParametro("idDocumento", idDocumento);
    consulta.adicionarParametro("idPessoa", idPessoa);
    consulta.adicionarParametro("idUsuarioCriador", idUsuarioCriador);

    return (DocumentoCompartilhadoModel) conexao.buscarResultadoUnico(consulta);
  }

  // Busca o registro ativo com a mesma tupla de nível (nível, destinatário, criador, gaveta, pasta), para o upsert de
  // compartilhamento de nível. Exclusivo dos níveis GAVETA e PASTA; gaveta ou pasta nulas casam apenas com a coluna nula.
  static String hqlBuscaNivelParaUpsert()
  {
    return " SELECT dc"
           + " FROM DocumentoCompartilhadoModel dc"
           + "   WHERE dc.nivel = :nivel"
           + "     AND dc.pessoa.idPessoa = :idPessoa"
           + "     AND dc.idUsuarioCriador = :idUsuarioCriador"
           + "     AND dc.dataExclusao IS NULL"
           + "     AND ( (:idGaveta IS NULL AND dc.mesaVirtualGaveta IS NULL)"
           + "        OR dc.mesaVirtualGaveta.idMesaVirtualGaveta = :idGaveta )"
           + "     AND ( (:idPasta IS NULL AND dc.mesaVirtualPasta IS NULL)"
           + "        OR dc.mesaVirtualPasta.idMesaVirtualPasta = :idPasta ) ";
  }

  public DocumentoCompartilhadoModel buscarNivelParaUpsert(NivelCompartilhamento nivel, UUID idGaveta, UUID idPasta, UUID idPessoa, UUID idUsuarioCriador)
  {
    // This check runs before any query is built. With nivel null, dc.nivel = :nivel would never be
    // true, and the method would silently report that no share exists.
    if (nivel == null)
    {
      throw new IllegalArgumentException("Nível é obrigatório em buscarNivelParaUpsert: nível nulo nunca casa registro algum");
    }

    if (nivel == NivelCompartilhamento.DOCUMENTO)
    {
      throw new IllegalArgumentException(
          "buscarNivelParaUpsert é exclusivo para os níveis GAVETA e PASTA; para compartilhamento de documento use buscarParaUpsert, que discrimina por idDocumento");
    }

    // Example: nivel PASTA, idGaveta null and idPasta P match only active PASTA shares for that
    // pessoa and creator whose gaveta column is null and whose pasta is P.
    ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar(hqlBuscaNivelParaUpsert());

    consulta.adicionarParametro("nivel", nivel);
    consulta.adicionarParametro("idGaveta", idGaveta);
    consulta.adicionarParametro("idPasta", idPasta);
    consulta.adicionarParametro("idPessoa", idPessoa);
    consulta.adicionarParametro("idUsuarioCriador", idUsuarioCriador);

    return (DocumentoCompartilhadoModel) conexao.buscarResultadoUnico(consulta);
  }

  public List<DocumentoCompartilhadoModel> listarDocumentoCompartilhadoPorIdDocumentoEIdUsuarioCriador(UUID idDocumento, UUID idUsuario)
  {
    // There is no dataExclusao filter, so shares already excluded for this document and creator
    // are listed too. The inner JOIN on dc.pessoa drops rows without a pessoa.
    ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar("SELECT dc ");
    consulta.concatenar("  FROM DocumentoCompartilhadoModel dc ");
    consulta.concatenar("  JOIN dc.documento d ");
    consulta.concatenar("  JOIN dc.pessoa p ");
    consulta.concatenar("  LEFT JOIN dc.localTramitacao l ");
    consulta.concatenar(" WHERE d.idDocumento = :idDocumento ");

    consulta.adicionarParametro("idDocumento", idDocumento);

    // The creator clause is appended after the WHERE built above, so it must stay after the
    // documento condition for the text to remain valid HQL.
    consulta.concatenar("   AND dc.idUsuarioCriador = :idUsuario ");
    consulta.adicionarParametro("idUsuario", idUsuario);

    return conexao.buscar(consulta);
  }

  // Quantidade de documentos ativos da pasta alcançados por algum compartilhamento ativo (do próprio documento, da pasta ou
  // da gaveta da pasta). A contagem é sobre documentos distintos, pois o mesmo documento pode ser alcançado por mais de um
  // compartilhamento.
  static String hqlQuantidadePorPasta(String filtroDestinatario)
  {
    // The pasta and gaveta are correlated into the EXISTS, so one active pasta or gaveta share
    // reaches every active document of the pasta. Example: a pasta with 3 active documents, one
    // shared directly and one shared at pasta level, gives 3, not 2. filtroDestinatario is spliced
    // inside the EXISTS before its closing parenthesis, so it must begin with AND and may only use
    // the alias dc.
    return " SELECT COALESCE(COUNT(DISTINCT documento.idDocumento), 0)"
        + "    FROM DocumentoModel documento"
        + "    LEFT JOIN documento.mesaVirtualPasta pasta"
        + "    LEFT JOIN pasta.mesaVirtualGaveta gaveta"
        + "   WHERE pasta.idMesaVirtualPasta = :idMesaVirtualPasta"
        + "     AND documento.dataExclusao IS NULL"
        + "     AND EXISTS ("
        + "      SELECT 1"
        + "        FROM DocumentoCompartilhadoModel dc"
        + "        LEFT JOIN dc.documento dcd"
        + "       WHERE dc.dataExclusao IS NULL"
        + "         AND ( dcd.idDocumento = documento.idDocumento"
        + "            OR dc.mesaVirtualPasta.idMesaVirtualPasta = pasta.idMesaVirtualPasta"
        + "            OR dc.mesaVirtualGaveta.idMesaVirtualGaveta = gaveta.idMesaVirtualGaveta ) "
        + filtroDestinatario + " ) ";
  }

  // Filtro do destinatário: com pessoa, casa pelo destinatário; sem, restringe aos compartilhamentos criados pelo usuário
  // (idUsuarioCriador = :idUsuario).
  static String hqlFiltroDestinatario(UUID idPessoa)
  {
    if (idPessoa != null)
    {
      return "        AND dc.pessoa.idPessoa = :idPessoa ";
    }

    // When idPessoa is null, this clause compares against :idUsuario. If idUsuario is also null,
    // the comparison with NULL is never true, and the query matches nothing.
    return "        AND dc.idUsuarioCriador = :idUsuario ";
  }

  public Integer quantidadeDocumentosCompartilhadoPorPasta(UUID idMesaVirtualPasta, UUID idPessoa, UUID idUsuario)
  {
    ConsultaComParametros consulta = new ConsultaComParametros();
    // The filter text and the parameter bound below both branch on idPessoa being null, so the
    // bound name always matches the placeholder in the text. Changing one branch requires changing
    // the other.
    consulta.concatenar(hqlQuantidadePorPasta(hqlFiltroDestinatario(idPessoa)));
    consulta.adicionarParametro("idMesaVirtualPasta", idMesaVirtualPasta);

    // Parâmetro atado conforme o ramo escolhido em hqlFiltroDestinatario.
    if (idPessoa != null)
    {
      consulta.adicionarParametro("idPessoa", idPessoa);
    }
    else
    {
      consulta.adicionarParametro("idUsuario", idUsuario);
    }

    // HQL COUNT yields a Long. The COALESCE keeps the result from being null, and intValue narrows
    // it to int.
    Long count = (Long) conexao.buscarResultadoUnico(consulta);

    return count.intValue();
  }

  static String hqlListagemParaCancelamento()
  {
    // Matches shares tied to the gaveta along three paths: a document whose pasta belongs to the
    // gaveta, a share aimed directly at the gaveta, and a share aimed at a pasta of that gaveta.
    // The LEFT JOINs keep shares that lack a documento or a pasta, and dataExclusao is not
    // filtered.
    return "SELECT dc "
      + "  FROM DocumentoCompartilhadoModel dc "
      + "  LEFT JOIN dc.documento d "
      + "  LEFT JOIN d.mesaVirtualPasta p "
      + "  LEFT JOIN p.mesaVirtualGaveta g "
      + "  LEFT JOIN dc.mesaVirtualGaveta dcg "
      + "  LEFT JOIN dc.mesaVirtualPasta dcp "
      + "  LEFT JOIN dcp.mesaVirtualGaveta dcpg "
      + "  JOIN dc.pessoa pes "
      + " WHERE ( g.idMesaVirtualGaveta = :idMesaVirtualGaveta "
      + "      OR dcg.idMesaVirtualGaveta = :idMesaVirtualGaveta "
      + "      OR dcpg.idMesaVirtualGaveta = :idMesaVirtualGaveta ) ";
  }

  // Restringe a listagem para cancelamento à pasta: documento na pasta solicitada ou compartilhamento apontado a ela.
  static String hqlFiltroPastaParaCancelamento()
  {
    // Uses the aliases p and dcp defined in hqlListagemParaCancelamento, so it only works when
    // appended after that text.
    return " AND ( p.idMesaVirtualPasta = :idMesaVirtualPasta"
        + "     OR dcp.idMesaVirtualPasta = :idMesaVirtualPasta ) ";
  }

  //Lista compartilhamentos que alcançam o documento dado e seus pais (documento, pasta, gaveta)
  static String hqlCompartilhamentosQueAlcancam()
  {
    // Each subquery yields the document's pasta or gaveta. When the document has no pasta, both
    // subqueries produce no value and the comparisons are never true, leaving only shares made
    // directly on the document.
    return "SELECT dc "
      + "  FROM DocumentoCompartilhadoModel dc "
      + "  LEFT JOIN dc.documento dcd "
      + " WHERE dc.dataExclusao IS NULL "
      + "   AND dc.pessoa.idPessoa = :idPessoa "
      + "   AND ( dcd.idDocumento = :idDocumento "
      + "      OR dc.mesaVirtualPasta.idMesaVirtualPasta = (SELECT doc.mesaVirtualPasta.idMesaVirtualPasta FROM DocumentoModel doc WHERE doc.idDocumento = :idDocumento) "
      + "      OR dc.mesaVirtualGaveta.idMesaVirtualGaveta = (SELECT doc.mesaVirtualPasta.mesaVirtualGaveta.idMesaVirtualGaveta FROM DocumentoModel doc WHERE doc.idDocumento = :idDocumento) ) ";
  }

  public List<DocumentoCompartilhadoModel> listarCompartilhamentosQueAlcancam(UUID idDocumento, UUID idPessoa)
  {
    ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar(hqlCompartilhamentosQueAlcancam());
    consulta.adicionarParametro("idDocumento", idDocumento);
    consulta.adicionarParametro("idPessoa", idPessoa);

    return conexao.buscar(consulta);
  }

  // Compartilhamentos de nível ativos (sem documento) que alcançam uma gaveta: compartilhamento da gaveta direto ou de pasta
  // vinculada à gaveta, filtrados pelo destinatário.
  static String hqlCompartilhamentosDeNivelDaGaveta(String filtroDestinatario)
  {
    return "SELECT dc "
      + "  FROM DocumentoCompartilhadoModel dc "
      + "  LEFT JOIN dc.mesaVirtualPasta dcp "
      + "  LEFT JOIN dc.mesaVirtualGaveta dcg "
      + " WHERE dc.dataExclusao IS NULL "
      + "   AND dc.documento IS NULL "
      + "   AND ( dcp.mesaVirtualGaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta "
      + "      OR dcg.idMesaVirtualGaveta = :idMesaVirtualGaveta ) "
      + filtroDestinatario;
  }

  public List<DocumentoCompartilhadoModel> listarCompartilhamentosDeNivelDaGaveta(UUID idMesaVirtualGaveta, UUID idPessoa, UUID idUsuario)
  {
    ConsultaComParametros consulta = new ConsultaComParametros();
    // Shares the null-check pairing of quantidadeDocumentosCompartilhadoPorPasta: the parameter
    // bound must be the one named by the filter text that hqlFiltroDestinatario returned.
    consulta.concatenar(hqlCompartilhamentosDeNivelDaGaveta(hqlFiltroDestinatario(idPessoa)));
    consulta.adicionarParametro("idMesaVirtualGaveta", idMesaVirtualGaveta);
    // Parâmetro atado conforme o ramo escolhido em hqlFiltroDestinatario.
    if (idPessoa != null)
    {
      consulta.adicionarParametro("idPessoa", idPessoa);
    }
    else
    {
      consulta.adicionarParametro("idUsuario", idUsuario);
    }

    return conexao.buscar(consulta);
  }

  // Recorte em memória sobre o resultado já buscado por gaveta: mantém os compartilhamentos com gaveta e os de pasta que
  // apontam a pasta informada. Evita uma segunda consulta para a variante por pasta.
  public static List<DocumentoCompartilhadoModel> filtrarPorPasta(List<DocumentoCompartilhadoModel> compartilhamentosDaGaveta, UUID idMesaVirtualPasta)
  {
    // Stream.toList returns an unmodifiable list, so callers cannot add to or remove from the
    // result.
    return compartilhamentosDaGaveta.stream()
      .filter(dc -> alcancaPasta(dc, idMesaVirtualPasta))
      .toList();
  }

  private static boolean alcancaPasta(DocumentoCompartilhadoModel dc, UUID idMesaVirtualPasta)
  {
    // Every gaveta share is kept, because the input was already limited to the gaveta, and a
    // gaveta share reaches all of its pastas. Example: in gaveta G, a gaveta share, a share of
    // pasta A and a share of pasta B, filtered for A, keep the first two.
    if (dc.getMesaVirtualGaveta() != null)
    {
      return true;
    }

    // equals is called on idMesaVirtualPasta, so the id must be non-null whenever the list holds a
    // pasta share without a gaveta.
    return dc.getMesaVirtualPasta() != null
        && idMesaVirtualPasta.equals(dc.getMesaVirtualPasta().getIdMesaVirtualPasta());
  }

  static String hqlCompartilhamentoDeNivelGaveta()
  {
    return "SELECT dc "
      + "  FROM DocumentoCompartilhadoModel dc "
      + " WHERE dc.nivel = :nivel "
      + "   AND dc.mesaVirtualGaveta.idMesaVirtualGaveta = :idMesaVirtualGaveta "
      + "   AND dc.dataExclusao IS NULL ";
  }

  public List<DocumentoCompartilhadoModel> listarCompartilhamentoDeNivelGaveta(UUID idMesaVirtualGaveta, UUID idPessoaCompartilhada, UUID idUsuarioCompartilhador)
  {
    ConsultaConcatenador consulta = new ConsultaConcatenador();
    // The nivel is fixed to GAVETA here, which keeps PASTA and DOCUMENTO shares that also carry
    // this gaveta out of the result.
    consulta.concatenar(hqlCompartilhamentoDeNivelGaveta(), "idMesaVirtualGaveta", idMesaVirtualGaveta);
    consulta.adicionarParametro("nivel", NivelCompartilhamento.GAVETA);
    consulta.concatenarSeNaoNulo("   AND dc.pessoa.idPessoa = :idPessoaCompartilhada ", "idPessoaCompartilhada", idPessoaCompartilhada);
    // The condition passed is true only when a creator is given and no recipient is. A recipient
    // filter therefore replaces the creator filter instead of combining with it.
    consulta.concatenar("   AND dc.idUsuarioCriador = :idUsuarioCompartilhador ", "idUsuarioCompartilhador", idUsuarioCompartilhador, () -> idUsuarioCompartilhador != null && idPessoaCompartilhada == null);

    return conexao.buscar(consulta);
  }

  static String hqlCompartilhamentoDeNivelPasta()
  {
    return "SELECT dc "
      + "  FROM DocumentoCompartilhadoModel dc "
      + " WHERE dc.nivel = :nivel "
      + "   AND dc.mesaVirtualPasta.idMesaVirtualPasta = :idMesaVirtualPasta "
      + "   AND dc.dataExclusao IS NULL ";
  }

  public List<DocumentoCompartilhadoModel> listarCompartilhamentoDeNivelPasta(UUID idMesaVirtualPasta, UUID idPessoaCompartilhada, UUID idUsuarioCompartilhador)
  {
    ConsultaConcatenador consulta = new ConsultaConcatenador();
    consulta.concatenar(hqlCompartilhamentoDeNivelPasta(), "idMesaVirtualPasta", idMesaVirtualPasta);
    // The nivel is fixed to PASTA. The optional recipient and creator clauses follow the same rule
    // as in listarCompartilhamentoDeNivelGaveta.
    consulta.adicionarParametro("nivel", NivelCompartilhamento.PASTA);
    consulta.concatenarSeNaoNulo("   AND dc.pessoa.idPessoa = :idPessoaCompartilhada ", "idPessoaCompartilhada", idPessoaCompartilhada);
    consulta.concatenar("   AND dc.idUsuarioCriador = :idUsuarioCompartilhador ", "idUsuarioCompartilhador", idUsuarioCompartilhador, () -> idUsuarioCompartilhador != null && idPessoaCompartilhada == null);

    return conexao.buscar(consulta);
  }


  public List<DocumentoCompartilhadoModel> listarDocumentoCompartilhado(UUID idMesaVirtualGaveta, UUID idMesaVirtualPasta, List<UUID> idsDocumentos, UUID idPessoaCompartilhada, UUID idUsuarioCompartilhador)
  {
    ConsultaConcatenador consulta = new ConsultaConcatenador();

    // The gaveta clause always applies. Each later clause narrows it and relies on the aliases d,
    // p, dcp and pes from the base text.
    consulta.concatenar(hqlListagemParaCancelamento(), "idMesaVirtualGaveta", idMesaVirtualGaveta);

    consulta.concatenarSeNaoNulo(hqlFiltroPastaParaCancelamento(), "idMesaVirtualPasta", idMesaVirtualPasta);

    // d comes from a LEFT JOIN, so when idsDocumentos is given, gaveta and pasta shares without a
    // documento fail this IN test and drop out.
    consulta.concatenarSeNaoNulo("AND d.idDocumento in (:idsDocumentos) ", "idsDocumentos", idsDocumentos);

    consulta.concatenarSeNaoNulo("AND pes.idPessoa = :idPessoaCompartilhada ", "idPessoaCompartilhada", idPessoaCompartilhada);

    // As in the level listings, the creator filter applies only when no recipient is given.
    consulta.concatenar("AND dc.idUsuarioCriador = :idUsuarioCompartilhador ", "idUsuarioCompartilhador", idUsuarioCompartilhador, () -> idUsuarioCompartilhador != null && idPessoaCompartilhada == null);

    return conexao.buscar(consulta);
  }

  public List<DocumentoCompartilhadoModel> listarDocumentoCompartilhadoPorIdDocumento(UUID idDocumento)
  {
    ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar("SELECT documentoCompartilhado ");
    consulta.concatenar("  FROM DocumentoCompartilhadoModel documentoCompartilhado ");
    // The inner JOIN limits the result to shares made on this document. Shares reaching it through
    // its pasta or gaveta are not included; listarCompartilhamentosQueAlcancam returns those.
    consulta.concatenar("  JOIN documentoCompartilhado.documento documento ");
    consulta.concatenar(" WHERE documento.idDocumento = :idDocumento ");
    consulta.adicionarParametro("idDocumento", idDocumento);
    consulta.concatenar(" AND documentoCompartilhado.dataExclusao IS NULL ");

    return conexao.buscar(consulta);
  }

  //Compartilhamentos ativos cujo prazo de acesso venceu até a data informada.
  static String hqlCompartilhamentosVencidos()
  {
    return "SELECT dc "
      + "  FROM DocumentoCompartilhadoModel dc "
      + " WHERE dc.dataPrazoAcesso <= :dataPrazoAcesso "
      + "   AND dc.dataExclusao IS NULL ";
  }

  public List<DocumentoCompartilhadoModel> listarDocumentoCompartilhadoPorDataPrazoAcessoMenorQue(Date dataPrazoAcesso)
  {
    ConsultaComParametros consulta = new ConsultaComParametros();
    consulta.concatenar(hqlCompartilhamentosVencidos());
    // The date goes through TreatDate.ajustaHoraPara23e59 before binding. With the <= comparison,
    // shares whose prazo falls later on that same day are also listed.
    consulta.adicionarParametro("dataPrazoAcesso", TreatDate.ajustaHoraPara23e59(dataPrazoAcesso));

    return conexao.buscar(consulta);
  }
}
