/*
 * Static helpers that shape query results for the person-location screens and reports. They
 * extract codes from lists, build link models from a person and its locations, and join person
 * records with location links. The join matches the person record's getCodPessoa against the code
 * of the person held by each link, using ListJoiner. The caller supplies both lists already
 * loaded, and the results keep the order set by the join or by an explicit sort.
 */
package br.com.seltebex.tramitacaoprocesso.controller.pessoa;

import br.com.seltebex.tramitacaoprocesso.controller.utilitarios.ListJoiner;
import br.com.seltebex.tramitacaoprocesso.dto.DXPagina;
import br.com.seltebex.tramitacaoprocesso.dto.relatorio.PessoaLocalRelatorioDTO;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoModel;
import br.com.seltebex.tramitacaoprocesso.model.local.tramitacao.LocalTramitacaoPessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaModel;
import br.com.seltebex.tramitacaoprocesso.model.pessoa.PessoaScpModel;
import br.com.seltebex.utils.front.paginacao.Pagina;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public final class PessoaLocalMapper {

  private PessoaLocalMapper() {}

  /**
   * Creates one link per location, all sharing the same person. An empty location list gives an
   * empty result, and the returned list cannot be modified.
   */
  public static List<LocalTramitacaoPessoaModel> montarPessoaLocalModel(
      PessoaModel pessoa, List<LocalTramitacaoModel> locais) {
    return locais.stream().map(local -> new LocalTramitacaoPessoaModel(pessoa, local)).toList();
  }

  /**
   * Keeps the input order and any duplicates. For example, people with codes 5, 5 and 9 give [5,
   * 5, 9].
   */
  public static <T> List<Integer> extrairCodigos(
      List<T> pessoas, Function<T, Integer> getCodigo) {
    return pessoas.stream().map(getCodigo).toList();
  }

  public static DXPagina<PessoaLocaisVO> montarPessoasLocaisDTOPaginado(
      List<LocalTramitacaoPessoaModel> localPessoa, Pagina<PessoaScpModel> pessoaScp) {
    var registros = montarPessoasLocaisDTO(localPessoa, pessoaScp.getRegistros());
    // The total comes from the page's own count, not from the size of the joined list, so paging
    // stays correct.
    return new DXPagina<>(registros, pessoaScp.getQuantidadeTotal());
  }

  public static List<PessoaLocaisVO> montarPessoasLocaisDTO(
      List<LocalTramitacaoPessoaModel> localPessoa, List<PessoaScpModel> pessoaScp) {

    // Groups the links under their person, building one PessoaLocaisVO per person record.
    return ListJoiner.<PessoaScpModel, LocalTramitacaoPessoaModel, PessoaLocaisVO, Integer>builder()
        .fromA(pessoaScp, PessoaScpModel::getCodPessoa)
        .leftJoinB(localPessoa, lp -> lp.getPessoa().getCodigo())
        .groupMapper(PessoaLocaisVO::new)
        .join();
  }

  public static List<PessoaLocalRelatorioDTO> montarPessoasLocaisRelatorioDTO(
      List<LocalTramitacaoPessoaModel> localPessoa, List<PessoaScpModel> pessoaScp) {

    // A person can produce several report rows. Rows are sorted by name ignoring case, then by
    // role, then by location code with nulls last. For example, "ana" comes before "Bruno", and
    // for the same name and role, codes 3 and 7 come before a null code.
    return ListJoiner.<PessoaScpModel, LocalTramitacaoPessoaModel, PessoaLocalRelatorioDTO, Integer>builder()
        .fromA(pessoaScp, PessoaScpModel::getCodPessoa)
        .leftJoinB(localPessoa, lp -> lp.getPessoa().getCodigo())
        .flatMapper(PessoaLocalRelatorioDTO::from)
        .join(
            stream ->
                stream.sorted(
                    Comparator.comparing(
                            PessoaLocalRelatorioDTO::getNomePessoa, String.CASE_INSENSITIVE_ORDER)
                        .thenComparing(PessoaLocalRelatorioDTO::getPapelPessoaLocal)
                        .thenComparing(
                            PessoaLocalRelatorioDTO::getCodigoLocal,
                            Comparator.nullsLast(Integer::compareTo))));
  }
}
